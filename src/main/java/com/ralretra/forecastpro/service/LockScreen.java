/*
 * Draws a full-screen weather lock screen as a system window over other apps, provided overlay
 * permission is granted. onCreate adds the windows and shows weather cached in preferences.
 * refreshWeather then takes the first saved address and either reuses database data younger than
 * 15 minutes or requests fresh hourly data, which onSuccess stores and displays. Pages from
 * LockScreenAdapter sit in a ViewPager inside a SwipeLayout; the current page decides which edge
 * can be dragged. Opening the swipe or tapping several of the buttons dismisses the screen.
 */
package com.ralretra.forecastpro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.MainActivity;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.lockscreen.LockScreenAdapter;
import com.ralretra.forecastpro.utils.NotificationPermissionChecker;
import com.ralretra.forecastpro.utils.StoreNavigator;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.network.BaseApplication;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.network.ResultListener;
import com.ralretra.forecastpro.network.WeatherDataFetcher;
import com.ralretra.forecastpro.weather.CirclePageIndicatorLockScreen;
import com.ralretra.forecastpro.weather.ClickActionHandler;
import com.ralretra.forecastpro.weather.UnlockActionHandler;
import com.ralretra.forecastpro.weather.kenburnsview.KenBurnsView;

import java.util.List;

public class LockScreen extends Service implements com.android.volley.Response.ErrorListener, LockScreenAdapter.ScreenCallback, ResultListener, ClickActionHandler, UnlockActionHandler {
    private WindowManager windowManager;
    private View rootView;
    private KenBurnsView backgroundView;
    private SwipeLayout swipeLayout;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private LockScreenAdapter pagerAdapter;
    private Context context;
    private CirclePageIndicatorLockScreen pageIndicator;
    /**
     * Starts as a blank Address and is replaced by the first stored address when one exists;
     * onSuccess labels and stores fetched weather with it.
     */
    private Address address = new Address();
    /**
     * Replaced in refreshWeather by the database copy, even when that copy is null.
     */
    private WeatherEntity weatherEntity;
    private NotificationPermissionChecker helper;
    /**
     * Empty view placed in its own window by showOverlay and removed together with rootView in
     * onDestroy.
     */
    private View overlayView;
    /**
     * Kept, like pageListener, so showWeather can remove the earlier listener before adding a new
     * one.
     */
    private SwipeLayout.SwipeListener swipeListener;
    private ViewPager.OnPageChangeListener pageListener;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On Android 6.0 (API 23) and later without overlay permission, it opens the system settings
     * page for this package and returns false, and onCreate then stops the service. Otherwise it
     * adds the windows at once and returns true.
     */
    public boolean checkOverlayPermission() {
        boolean ok = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // A service has no task of its own, so NEW_TASK is needed to start an activity
                // from it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ok = false;
            } else {
                showOverlay();
            }
        } else {
            showOverlay();
        }
        return ok;
    }

    public void showOverlay() {
        // First window: a 0 by 0, non-focusable system overlay holding the empty overlayView.
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(overlayView, localLayoutParams);
        // Second window: the full-screen lock layout. FLAG_NOT_TOUCH_MODAL lets touches outside it
        // pass to windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH reports those touches as
        // ACTION_OUTSIDE.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        windowManager.addView(rootView, params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        helper = new NotificationPermissionChecker(context);

        overlayView = new View(this);
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);
        // When permission is missing, the service stops before any view is bound or any weather is
        // loaded.
        if (checkOverlayPermission()) {
            bindViews();
            // Shows the preference copy first, so the screen has content before refreshWeather's
            // database check or network fetch completes.
            weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>() {
            }.getType(), context);
            showWeather(weatherEntity);
            refreshWeather();
            int currentapiVersion = Build.VERSION.SDK_INT;
            // API 11 to 13 use the older status-bar flag; from API 14 the layout requests full
            // screen with hidden navigation.
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            } else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            stopSelf();
        }
    }

    private void bindViews() {
        this.swipeLayout = rootView.findViewById(R.id.view_main_lock_screen);
        this.refreshLayout = rootView.findViewById(R.id.swipe_refresh_lock_screen);
        this.viewPager = rootView.findViewById(R.id.viewpager_lock_screen);
        this.backgroundView = rootView.findViewById(R.id.iv_bg_lock_screen);
        this.pageIndicator = rootView.findViewById(R.id.indicator_lock);
        final float density = getResources().getDisplayMetrics().density;
        // Radius in pixels from 5 dp, for example 10 px at density 2.0.
        pageIndicator.setRadius(5 * density);
        // With the layout disabled, the pull gesture is off, so refreshes start from code rather
        // than from this listener.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });

        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps taps and drags on the indicator from moving the
                // pager.
                return true;
            }
        });
        enableLeftSwipe();
    }

    /**
     * Lets img_background be dragged from the left edge and disables the other three directions.
     * addDrag runs again on each switch, so the enabled flags decide which edge responds.
     */
    private void enableLeftSwipe() {
        this.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void enableRightSwipe() {
        this.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Page 0 allows the left swipe and page 1 the right one; any other page keeps the direction
     * set before.
     */
    private void updateSwipeForPage() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    private void refreshWeather() {
        // The spinner goes off in each branch that ends here; the network-fetch branch leaves it
        // on until onSuccess, onError or onErrorResponse.
        refreshLayout.setRefreshing(true);
        List<Address> addressList = LocalDataStore.getAddressList(context);
        // Without a stored address, the previous value of the address field is kept.
        if (addressList != null && !addressList.isEmpty())
            address = addressList.get(0);
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            if (WeatherUtils.isNetworkConnected(this)) {
                weatherEntity = LocalDataStore.getInstance().getWeatherData(this, latitude, longitude);
                // Database data younger than 15 minutes (900,000 ms) is reused: data updated 10
                // minutes ago (600,000 ms) is shown, while data from 20 minutes ago is fetched
                // again. Only the online branch reaches this check, so offline the screen keeps
                // whatever it already shows.
                if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < DateUtils.MINUTE_IN_MILLIS * 15) {
                    DebugLog.loge("\nUse data in DB" + " - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    showWeather(weatherEntity);
                    refreshLayout.setRefreshing(false);
                } else {
                    // The reply arrives in onSuccess as RequestType.LOCK_WEATHER, or in one of the
                    // error callbacks.
                    new WeatherDataFetcher(RequestType.LOCK_WEATHER, this).getHourlyWeatherData(latitude, longitude, 0L);
                }
            } else {
                refreshLayout.setRefreshing(false);
                Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void handleClick(View v, boolean long_click) {
        switch (v.getId()) {
            case R.id.tvDoneLock:
                // Dismisses only when KEY_LOCK_SCREEN is false; otherwise this button does
                // nothing.
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    // stopSelf only asks the system to stop the service later, so onDestroy is
                    // called directly to remove the windows at once; the system's own later
                    // onDestroy call is absorbed by its try blocks.
                    onDestroy();
                    Intent intent = new Intent("com.ralretra.forecastpro.unlock");
                    sendBroadcast(intent);
                }
                break;
            case R.id.iv_camera_lock:
                // If the app's process is not running, the app is launched normally. If it runs
                // but is in the background, the MainActivity instance is finished and a new one
                // starts in a cleared task. In the foreground nothing is launched. The lock screen
                // closes in all three cases.
                if (!WeatherUtils.isProcessRunning(context, "com.ralretra.forecastpro")) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.ralretra.forecastpro");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }
                } else if (!BaseApplication.isAppInForeground()) {
                    MainActivity.getInstance().finish();
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                StoreNavigator.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                StoreNavigator.openAppInStore(context);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removal can run twice, once from a direct call and once from the system after
            // stopSelf, and it can also run when the windows were never added;
            // WindowManager.removeView then throws, and the catch absorbs it.
            if (rootView != null && this.windowManager != null) {
                this.windowManager.removeView(rootView);
                this.windowManager.removeView(overlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // pagerAdapter is null when the views were never set up, for example after a missing
            // overlay permission; the catch absorbs that as well.
            pagerAdapter.unregisterTimeReceiver();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String content, String tag) {
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            // A null parse result leaves the current pages unchanged, though the spinner still
            // stops.
            weatherEntity = WeatherUtils.parseWeather(content);
            if (weatherEntity != null) {
                // The save time feeds the 15-minute freshness check in refreshWeather.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    // Stored under the same coordinates that refreshWeather passed to its database
                    // lookup for this address.
                    LocalDataStore.getInstance().saveWeatherData(this, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), weatherEntity);
                }
                showWeather(weatherEntity);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Weather gets a new adapter (pages bound anew); without data the adapter is created once. Each
     * call's page and swipe listeners replace the ones added before.
     */
    private void showWeather(WeatherEntity weather) {
        if (weather != null) {
            // The background image is picked from the icon of the current conditions.
            backgroundView.setImageResource(WeatherUtils.getBackgroundRes(weather.getCurrently().getIcon()));
            String address = weather.getAddressFormatted();
            // The old adapter's time receiver is unregistered before the adapter is replaced, so
            // it stops listening.
            if (pagerAdapter != null)
                pagerAdapter.unregisterTimeReceiver();
            pagerAdapter = new LockScreenAdapter(this, weather, address, this, this, this, helper, viewPager);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
        } else {
            // Without weather, the existing pages stay; an adapter with null data is made only
            // when none exists yet.
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenAdapter(this, null, null, this, this, this, helper, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        pagerAdapter.notifyDataSetChanged();
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSwipeForPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        swipeLayout.removeSwipeListener(swipeListener);
        swipeLayout.addSwipeListener(swipeListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onUpdate(SwipeLayout swipeLayout, int left, int top) {
                // Alpha fades linearly over 300 px of swipe: left = 150 gives (300 - 150) / 300 =
                // 0.5, and left = 300 gives 0.
                viewPager.setAlpha((300 - Math.abs(left)) / (float) 300);
            }

            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {//swipe to open
                // A fully opened swipe dismisses the lock screen.
                onUnlockRequested();
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {//when close the swipe layout
                // A swipe that springs back restores full opacity.
                viewPager.setAlpha(1);
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float init, float terminal) {

            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(RequestType type, int statusCode, String message) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSwipeStart() {
        // Called on the pager, this stops both the pager and its ancestors from intercepting the
        // rest of the current gesture.
        this.viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onUnlockRequested() {
        // Dismisses in the same way as the unlock button: stopSelf plus a direct onDestroy, so the
        // windows are removed at once.
        stopSelf();
        onDestroy();
    }
}
