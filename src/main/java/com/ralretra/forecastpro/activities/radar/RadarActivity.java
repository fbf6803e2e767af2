/*
 * Shows a weather radar map in a WebView for one of the saved addresses, with a layer menu, a side
 * drawer and a banner ad. On creation it reads an optional address key from the intent and creates
 * a RadarPresenter with this activity as its view. It then binds the views, starts the ad and asks
 * the presenter to pick the starting address. The presenter answers through showAddress,
 * showRadarUrl, showSettings and setNavigationButtonsVisible. Button taps and unit changes go to
 * the presenter, which rebuilds the radar page. Back, the forecast buttons and some drawer items
 * leave through finishWithResult, which returns the shown address name to the caller.
 */
package com.ralretra.forecastpro.activities.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.activities.MyLocationActivity;
import com.ralretra.forecastpro.activities.radar.view.RadarTypeMenuView;
import com.ralretra.forecastpro.activities.radar.view.TemperatureRadarView;
import com.ralretra.forecastpro.base.BaseActivity;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.fragments.RadarDrawerFragment;
import com.ralretra.forecastpro.models.AppSettings;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.radar.RadarType;
import com.ralretra.forecastpro.utils.AdHelper;
import com.ralretra.forecastpro.utils.AppConstants;
import com.ralretra.forecastpro.utils.DisplayHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.radar.RadarProvider;
import com.ralretra.forecastpro.radar.WindyRadar;
import com.ralretra.forecastpro.weather.WeatherSettings;

/**
 * Serves as the presenter's RadarView, the click listener for its own buttons, and the receiver of
 * drawer navigation and layer-choice callbacks.
 */
public class RadarActivity extends BaseActivity implements View.OnClickListener, RadarView {

    private WebView webView;
    private FrameLayout navigationMenuContainer;
    private LinearLayout adsContainer;
    private RelativeLayout progressLayout;
    private TextView progressText;
    private TextView addressText;
    private TextView radarTypeText;
    private ImageView switchWeatherButton;
    private ImageView forecastFab;
    private ImageView reloadButton;
    private ImageView closeDropMenuButton;
    private ImageView dropMenuButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ViewGroup menuButton;
    private ViewGroup dropMenuContainer;
    private RadarDrawerFragment navigationMenuFragment;
    private FrameLayout dropMenuFrame;
    private FrameLayout temperatureFrame;
    private RelativeLayout changePageLayout;
    private DrawerLayout drawerLayout;
    private Context context;
    private RadarPresenter presenter;
    private RadarTypeMenuView dropMenuView;
    private TemperatureRadarView temperatureView;
    /**
     * Whether the layer menu is showing: toggleDropMenu flips it, and closeDropMenu and
     * onRadarTypeChanged reset it to false.
     */
    private boolean dropMenuOpen = false;
    private boolean retryPending = false;
    /**
     * Set once the location screen reports that the address list changed, so that finishWithResult
     * can pass that on to the caller.
     */
    private boolean addressListChanged = false;
    /**
     * Text of the address on screen; it is returned as ADDRESS_NAME and used to reselect the same
     * address after the list changes.
     */
    private String formattedAddress = "";
    /**
     * Stays empty unless the intent carries ADDRESS_ID; the presenter starts at the first address
     * when it is empty.
     */
    private String addressId = "";
    /**
     * Banner height in dp currently reserved below the map, either 0 or 50; resizeRadarView
     * compares against it to decide whether to reload.
     */
    private int adOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_map);
        context = this;
        readIntentExtras();
        // Created before bindViews and loadBannerAd, because the resize step and the ad callbacks
        // call into the presenter.
        presenter = new RadarPresenter(context, addressId);
        // Attached before restoreSelectedAddress so its callbacks reach this activity; the
        // presenter drops updates while no view is attached.
        presenter.attachView(this);
        bindViews();
        loadBannerAd();
        // Runs last because it fills the bound views and loads the first radar page.
        presenter.restoreSelectedAddress();
    }

    /**
     * Leaves addressId empty when there are no extras or no ADDRESS_ID key.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_ID"))
                addressId = getIntent().getStringExtra("ADDRESS_ID");
        }
    }

    private void bindViews() {
        navigationMenuContainer = findViewById(R.id.fr_navigation_menu_radar);
        adsContainer = findViewById(R.id.ll_ads_radar);
        progressLayout = findViewById(R.id.rl_progress);
        progressText = findViewById(R.id.tv_progress);
        switchWeatherButton = findViewById(R.id.iv_switch_weather);
        forecastFab = findViewById(R.id.fab_weather_forecast);
        reloadButton = findViewById(R.id.btn_radar_reload);
        closeDropMenuButton = findViewById(R.id.iv_close_radar);
        dropMenuButton = findViewById(R.id.iv_drop_menu);
        nextButton = findViewById(R.id.iv_next_radar);
        previousButton = findViewById(R.id.iv_previous_radar);
        webView = findViewById(R.id.web_view_radar);
        addressText = findViewById(R.id.tv_address_radar);
        radarTypeText = findViewById(R.id.tv_type_radar);
        dropMenuContainer = findViewById(R.id.btn_drop_menu_radar);
        menuButton = findViewById(R.id.btn_menu_radar);
        drawerLayout = findViewById(R.id.drawer_layout_radar);
        changePageLayout = findViewById(R.id.fr_change_page);
        // The forecast button stays hidden unless the Windy layout is applied below.
        forecastFab.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);
        dropMenuContainer.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        switchWeatherButton.setOnClickListener(this);
        forecastFab.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
        dropMenuFrame = findViewById(R.id.fr_drop_menu_radar);
        temperatureFrame = findViewById(R.id.fr_temperature_radar);
        // With Windy, the map is sized with no ad space (0 equals the starting adOffset, so
        // nothing reloads) and the forecast button replaces the switch button; otherwise the
        // temperature panel is shown.
        if (RadarProvider.useWindy) {
            resizeRadarView(0);
            applyForecastLayout();
        } else{
            temperatureFrame.setVisibility(View.VISIBLE);
        }
        radarTypeText.setText(WindyRadar.getLayerLabel(
                context, PreferenceHelper.getRadarType(context)));
        navigationMenuFragment = RadarDrawerFragment.newInstance();
        // The fragment is added first, and then given this activity as its listener for drawer
        // item taps.
        WeatherUtils.addFragment(
                getSupportFragmentManager(),
                "TAG_NAVIGATION_MENU",
                navigationMenuFragment,
                R.id.fr_navigation_menu_radar);
        navigationMenuFragment.setListener(this);
    }

    /**
     * Only runs with a network connection; offline, no ad is requested and the map keeps its full
     * height.
     */
    public void loadBannerAd() {
        if (UtilsLib.isNetworkConnect(context)) {
            // The banner is kept in a static WeatherSettings field, and both callbacks read it
            // from there rather than from a local variable.
            WeatherSettings.radarBannerAd = AdHelper.createStandardBannerAd(asContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Resizes before updating adOffset, so resizeRadarView still sees the old
                    // offset and reloads only when space had been reserved, e.g. 50 then 0.
                    resizeRadarView(0);
                    adOffset = 0;
                    if (WeatherSettings.radarBannerAd != null) {
                        WeatherSettings.radarBannerAd.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // On a first successful load adOffset is still 0, so resizing to 50 differs
                    // from it and the radar reloads at the smaller height.
                    resizeRadarView(50);
                    adOffset = 50;
                    if (WeatherSettings.radarBannerAd != null) {
                        WeatherSettings.radarBannerAd.setVisibility(View.VISIBLE);
                    }
                }
            });
            AdHelper.showBannerAd(adsContainer, WeatherSettings.radarBannerAd);
        }
    }

    /**
     * Works out the map size in dp: screen height minus a fixed 56 dp plus the ad height, minus
     * the status bar. For example, an 800 px screen at density 2 with a 48 px status bar and a 50
     * dp ad gives 800 - (212 + 48) = 540 px, which is 270 dp. The results go into the static
     * WindyRadar map size fields.
     */
    private void resizeRadarView(int ads)
    {
        int px_width = DisplayHelper.getScreenWidth(context);
        int px_height = DisplayHelper.getScreenHeight(context) -  (UtilsLib.convertDPtoPixel(context, 56 + ads)
                + DisplayHelper.getStatusBarHeight(context));
        WindyRadar.mapWidth = (int) UtilsLib.convertPixelsToDp(context, px_width);
        WindyRadar.mapHeight = (int) UtilsLib.convertPixelsToDp(context, px_height);
        // Reloads only when the ad height differs from the current offset, so a repeated callback
        // of the same size does not reload; callers update adOffset after this call.
        if(adOffset != ads)
            presenter.refreshRadar();
    }

    /**
     * Sets up the Windy layout: the temperature panel and switch button are hidden, the forecast
     * button is shown, and the page-change row is centred vertically.
     */
    private void applyForecastLayout()
    {
        temperatureFrame.setVisibility(View.GONE);
        switchWeatherButton.setVisibility(View.GONE);
        forecastFab.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changePageLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        changePageLayout.setLayoutParams(params);
    }

    /**
     * After a temperature unit change, only the temperature layer is reloaded.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // The stored radar type is compared with the enum's toString, so the reload only happens
        // when the preference holds exactly that text.
        if(PreferenceHelper.getRadarType(context).equals(
                WindyRadar.WindyLayer.TEMPERATURE.toString()))
            presenter.refreshRadar();
    }

    /**
     * After a distance unit change, only the wind, pressure, clouds and waves layers are
     * reloaded.
     */
    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        if(PreferenceHelper.getRadarType(context).equals(
                WindyRadar.WindyLayer.WIND.toString())
                || PreferenceHelper.getRadarType(context).equals(
                        WindyRadar.WindyLayer.PRESSURE.toString())
                || PreferenceHelper.getRadarType(context).equals(
                        WindyRadar.WindyLayer.CLOUDS.toString())
                || PreferenceHelper.getRadarType(context).equals(
                        WindyRadar.WindyLayer.WAVES.toString()))
            presenter.refreshRadar();
    }

    @Override
    public void showAddress(Address address) {
        // Kept for finishWithResult and for reselecting this address later.
        formattedAddress = address.getFormatted_address();
        addressText.setText(formattedAddress);
        // Re-reads the layer label too, because the layer preference may have changed since the
        // last address was shown.
        radarTypeText.setText(WindyRadar.getLayerLabel(
                context, PreferenceHelper.getRadarType(context)));
    }

    /**
     * With Windy the argument is HTML markup loaded with an empty base URL; otherwise it is a page
     * address loaded directly with zoom enabled.
     */
    @Override
    public void showRadarUrl(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Sets a fully transparent background, so the layout behind shows while the page draws.
        webView.setBackgroundColor(0x00000000);
        if(RadarProvider.useWindy)
        {
            webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
        }
        else {
            webView.loadUrl(url);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowContentAccess(true);
        }
        // Both clients are set again on every call, replacing those from earlier loads; exceptions
        // from the progress label are swallowed.
        webView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress) {
                try {
                    progressText.setText(progress + "%");
                } catch (Exception e) {
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // Hides the map and shows the progress view while loading, and arms the timeout
                // that stops a stalled load.
                webView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                startLoadTimeout();
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    progressLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // The handler is created lazily here as well as in startLoadTimeout, and the
                    // pending timeout is cancelled so it cannot stop a later load.
                    if(loadTimeoutHandler == null)
                        loadTimeoutHandler = new Handler();
                    loadTimeoutHandler.removeCallbacks(hideProgressTask);
                }catch (Exception e){}
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Removes any pending timeout first, so only one is armed at a time; 1500 * 60 ms is 90
     * seconds.
     */
    private void startLoadTimeout()
    {
        if(loadTimeoutHandler == null)
            loadTimeoutHandler = new Handler();
        loadTimeoutHandler.removeCallbacks(hideProgressTask);
        loadTimeoutHandler.postDelayed(hideProgressTask, 1500 * 60);
    }

    /**
     * Created on first use from WebView callbacks, so it posts to the thread those callbacks run
     * on.
     */
    private Handler loadTimeoutHandler;

    // Stops a page load that takes too long and hides the progress view
    Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if(webView != null)
            {
                webView.stopLoading();
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The presenter reads the layer from preferences, not from radarType, so the reloaded page
     * shows whatever layer is stored there.
     */
    @Override
    public void onRadarTypeChanged(RadarType radarType) {
        dropMenuOpen = false;
        radarTypeText.setText(radarType.title);
        presenter.refreshRadar();
        closeDropMenu();
    }

    /**
     * Called on every unit reload, so the temperature panel is rebuilt each time to match the
     * current units; old views are removed first so they do not stack.
     */
    @Override
    public void showSettings(AppSettings settings) {
        if(temperatureFrame != null) {
            temperatureFrame.removeAllViews();
            temperatureView = new TemperatureRadarView(asContext(), this, settings);
            temperatureFrame.addView(temperatureView);
        }
    }

    @Override
    public void setNavigationButtonsVisible(boolean visible) {
        if (visible) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_radar_reload:
                presenter.refreshRadar();
                closeDropMenu();
                break;
            case R.id.btn_menu_radar:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.fab_weather_forecast:
            // The forecast button and the switch button share one action, which returns to the
            // caller only when a network is available.
            case R.id.iv_switch_weather:
            if (!UtilsLib.isNetworkConnect(context)) {
                UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            } else {
                finishWithResult();
            }
            break;
            // Next and previous need a network; the presenter wraps around at either end of the
            // list.
            case R.id.iv_next_radar:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }else {
                    presenter.showNextAddress();
                }
                break;
            case R.id.iv_previous_radar:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }else {
                    presenter.showPreviousAddress();
                }
                break;
            case R.id.tv_address_radar:
                Intent intent = new Intent(context, MyLocationActivity.class);
                // Request code 110 is the one onActivityResult handles.
                startActivityForResult(intent, 110);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case R.id.btn_drop_menu_radar:
                toggleDropMenu();
                break;
        }
    }

    /**
     * ADDRESS_NAME carries the address on screen; the list-change flag is added only if the
     * location screen reported a change during this visit.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", formattedAddress);
        if(addressListChanged)
            intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onNavigationItemSelected(AppConstants.ScreenType item) {
        // Closes the drawer before acting, so it is not left open if the item keeps this screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (item != null) {
            if (item == AppConstants.ScreenType.HOME) {
                // Home returns the first saved address rather than the one on screen; it gets an
                // empty string when none is saved.
                formattedAddress = presenter.getFirstAddressName();
                finishWithResult();
            } else if (item == AppConstants.ScreenType.MANAGER_LOCATION) {
                Intent intent = new Intent(context, MyLocationActivity.class);
                startActivityForResult(intent, 110);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            } else if (item == AppConstants.ScreenType.WEATHER_FORECAST) {
                finishWithResult();
            }
        }
    }

    /**
     * Closing is allowed offline, but opening needs a network: an open menu closes without a
     * network, while a closed one shows a toast and stays closed.
     */
    private void toggleDropMenu() {
        if(dropMenuOpen || UtilsLib.isNetworkConnect(context)) {
            dropMenuOpen = !dropMenuOpen;
            if (dropMenuOpen) {
                openDropMenu();
            } else {
                closeDropMenu();
            }
        }else{
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        }
    }

    /**
     * Adds a new menu view on each open and hides the temperature panel while the menu is showing;
     * closeDropMenu clears the frame so views do not pile up.
     */
    private void openDropMenu() {
        dropMenuFrame.setVisibility(View.VISIBLE);
        closeDropMenuButton.setVisibility(View.VISIBLE);
        dropMenuButton.setVisibility(View.GONE);
        temperatureFrame.setVisibility(View.GONE);
        if (dropMenuFrame != null) {
            dropMenuView = new RadarTypeMenuView(asContext(), this);
            dropMenuFrame.addView(dropMenuView);
        }
    }

    /**
     * Removes the menu view so the next open adds a fresh one instead of stacking them, and marks
     * the menu closed so the next tap opens it.
     */
    private void closeDropMenu() {
        dropMenuOpen = false;
        dropMenuFrame.removeAllViews();
        dropMenuFrame.setVisibility(View.GONE);
        closeDropMenuButton.setVisibility(View.GONE);
        // The temperature panel comes back only in the non-Windy layout, because the Windy layout
        // keeps it hidden.
        if(!RadarProvider.useWindy)
            temperatureFrame.setVisibility(View.VISIBLE);
        dropMenuButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only results from the location screen (request 110) that came back OK are handled.
        if (resultCode == RESULT_OK && requestCode == 110) {
            // After a list change, the shown address is looked up again by name, and the home
            // screen widgets are refreshed.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                addressListChanged = true;
                presenter.selectAddressByName(formattedAddress);
                WeatherUtils.refreshAllWidgets(this);
            }
            // Handled after the list-change step, so an address picked on the location screen wins
            // over reselecting the previous one.
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String address = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                presenter.selectAddressByName(address);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            finishWithResult();
    }

    /**
     * Cancels the timeout and detaches the presenter so late callbacks do not touch this activity;
     * exceptions are swallowed so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try{
            if(loadTimeoutHandler != null) loadTimeoutHandler.removeCallbacks(hideProgressTask);
            webView.stopLoading();
            presenter.detachView();
        }catch (Exception e){}
        super.onDestroy();
    }
}
