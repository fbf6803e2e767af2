/*
 * Shows the stored places as swipeable weather pages and loads each page only when it becomes the
 * selected one with a view. reload rebuilds the page list and adapter. It runs at start, on the
 * location broadcast, and after the place picker or radar returns, and it reselects a page by its
 * formatted address. addresses, pages, selected and shownPage are shared by the adapter, the page
 * listener and showPage, and their indices must stay in step. Detail screens are stacked over the
 * pager, and back or home pops them before the activity finishes. Ads are loaded here and handed
 * to the pages through static WeatherSettings fields.
 */
package com.ralretra.forecastpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralretra.forecastpro.activities.BaseActivity;
import com.ralretra.forecastpro.activities.MyLocationActivity;
import com.ralretra.forecastpro.activities.radar.RadarActivity;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.fragments.DayForecastFragment;
import com.ralretra.forecastpro.fragments.HourlyForecastFragment;
import com.ralretra.forecastpro.fragments.HourlyWeatherFragment;
import com.ralretra.forecastpro.fragments.NavigationDrawerFragment;
import com.ralretra.forecastpro.fragments.WeatherHomeFragment;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.service.LocationService;
import com.ralretra.forecastpro.service.ServiceLockScreen;
import com.ralretra.forecastpro.utils.AdHelper;
import com.ralretra.forecastpro.utils.PermissionHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.SettingsChangeListener;
import com.ralretra.forecastpro.weather.WeatherSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: one WeatherHomeFragment page per place, the drawer, and the detail screens shown
 * over the pager. Pages load only when selected (updateAddress). An ad page follows the places.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, SettingsChangeListener {
    /**
     * Request codes checked in onActivityResult; they also decide which extra holds the place
     * name.
     */
    private static final int REQUEST_LOCATION = 2001;
    private static final int REQUEST_RADAR = 2002;
    /** Kept after onDestroy: LockScreen finishes it without a null check. */
    private static MainActivity instance;

    public HourlyForecastFragment hourlyFragment;
    public DayForecastFragment dayFragment;
    public HourlyWeatherFragment hourlyWeatherFragment;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ViewPager pager;
    private ImageView backgroundImage;
    private TextView titleText;
    private View bannerLayout;
    private NavigationDrawerFragment drawerFragment;
    /**
     * Pager positions index this list: the stored places, then adPage as the last item when any
     * place exists.
     */
    private final List<Address> addresses = new ArrayList<>();
    /**
     * One Address object reused across reloads and marked as the ad page in onCreate.
     */
    private final Address adPage = new Address();
    /**
     * Maps a position to the fragment the current adapter instantiated; reload clears it so
     * fragments from an old adapter are not used.
     */
    private final SparseArray<WeatherHomeFragment> pages = new SparseArray<>();
    /**
     * Last page loaded by showPage; a late native ad or a closed detail screen refreshes this
     * page.
     */
    private WeatherHomeFragment shownPage;
    private int selected;
    private int backgroundRes = R.drawable.bg1;
    private boolean loadingDone;

    /**
     * Reloads with the selected page's name so the same place stays selected after the list
     * changes.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the current-location slot (KEY_OBJECT_ADDRESS) may have changed
            reload(currentName());
        }
    };

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set first: every page reads getInstance() when it is constructed
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar_main);
        pager = findViewById(R.id.pager_main);
        backgroundImage = findViewById(R.id.iv_main_background);
        titleText = findViewById(R.id.tv_main_title);
        bannerLayout = findViewById(R.id.ll_main_banner);
        showMainToolbar();
        updateBackground();
        // the banners of this screen, the places screen and the forecast lists
        AdHelper.showBannerAd((ViewGroup) bannerLayout, createBanner());
        WeatherSettings.locationBannerAd = createBanner();
        WeatherSettings.bannerAd = createBanner();
        WeatherSettings.hourlyBannerAd = createBanner();
        // the pager's native ads: each is shared once it has loaded
        WeatherSettings.nativeHomeAd = WeatherSettings.bottomAd = null;
        WeatherSettings.showNativeHome = WeatherSettings.showBottomAd = false;
        loadNativeAd(R.string.native_home_ads, true);
        loadNativeAd(R.string.native_bottom_ads, false);
        adPage.setAdView(true);
        // its onCreateView calls setDrawerFragment
        getSupportFragmentManager().beginTransaction().replace(R.id.navigation_drawer, new NavigationDrawerFragment()).commit();
        // selected is updated before showPage, which reads it.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                showPage();
            }
        });
        // A widget launch preselects its place by name; null selects position 0.
        reload(getIntent().getBooleanExtra("KEY_HAS_WIDGET", false) ? getIntent().getStringExtra("KEY_LOCATION_WIDGET") : null);
        // Unregistered in onDestroy; the action string must match the sender's broadcast.
        registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        // The location service starts only when the current-location setting is on and permission
        // is granted.
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this) && PermissionHelper.getInstance().hasLocationPermission(this)) {
            startService(new Intent(this, LocationService.class));
        }
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startService(new Intent(this, ServiceLockScreen.class));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    /** A banner that shows once its ad has loaded. */
    private AdView createBanner() {
        // A one-element array lets the listener reach the banner, which is assigned only after the
        // listener is built.
        final AdView[] banner = new AdView[1];
        banner[0] = AdHelper.createStandardBannerAd(this, new AdListener() {
            @Override
            public void onAdLoaded() {
                banner[0].setVisibility(View.VISIBLE);
            }
        });
        return banner[0];
    }

    /** Once loaded, the ad becomes the ad page's top (home) or its bottom one, also shown under each place page. */
    private void loadNativeAd(int adUnitId, final boolean home) {
        final NativeExpressAdView ad = new NativeExpressAdView(this);
        ad.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ad.setAdUnitId(getString(adUnitId));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (home) {
                    WeatherSettings.nativeHomeAd = ad;
                    WeatherSettings.showNativeHome = true;
                } else {
                    WeatherSettings.bottomAd = ad;
                    WeatherSettings.showBottomAd = true;
                }
                // A page already on screen gets the ad at once; later pages pick it up in
                // showPage.
                if (shownPage != null) {
                    shownPage.updateAdLayout();
                }
            }
        });
        ad.loadAd(AdHelper.adRequest);
    }

    /**
     * onNavigationItemSelected only receives drawer taps after setListener runs, and setUp needs
     * drawerLayout from onCreate.
     */
    public void setDrawerFragment(NavigationDrawerFragment fragment) {
        drawerFragment = fragment;
        fragment.setListener(this);
        fragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
    }

    /** Rebuilds the pages from the address list and selects the one named select (else the first). */
    private void reload(String select) {
        // The whole list is reread each time, so added, removed or reordered places all show up.
        addresses.clear();
        addresses.addAll(LocalDataStore.getAddressList(this));
        pages.clear();
        selected = 0;
        for (int i = 0; i < addresses.size(); i++) {
            // Matching runs before adPage is added, so the ad page is never chosen by name. With
            // duplicate names the last one wins: for A, B, A and select A, selected becomes 2.
            if (select != null && select.equals(addresses.get(i).getFormatted_address())) {
                selected = i;
            }
        }
        // With no places there is no ad page either, so the count is 0 and the place picker opens
        // below.
        if (!addresses.isEmpty()) {
            addresses.add(adPage);
        }
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return addresses.size();
            }

            @Override
            public Fragment getItem(int position) {
                // The same flag as the second argument in showPage: true only for position 0.
                return WeatherHomeFragment.newInstance(addresses.get(position), position == 0);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // This may return a fragment the adapter restored rather than a new one, so it is
                // recorded here and not in getItem.
                Object page = super.instantiateItem(container, position);
                pages.put(position, (WeatherHomeFragment) page);
                return page;
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                // the new pages' views exist from here on
                super.finishUpdate(container);
                // Covers the case where selected was set before its page existed, so no
                // page-change event will load it.
                showPage();
            }
        });
        // No animation; the jump to the chosen page happens at once.
        pager.setCurrentItem(selected, false);
        if (addresses.isEmpty()) {
            showLocationPicker();
        }
    }

    /** Loads the selected page once its view exists; each selection loads it once. */
    private void showPage() {
        WeatherHomeFragment page = pages.get(selected);
        // page is null before instantiation and its view is null before creation; finishUpdate
        // calls back in, so the load is retried.
        if (page != null && page != shownPage && page.getView() != null) {
            shownPage = page;
            // The ad page also arrives here, with adPage as its address.
            page.updateAddress(addresses.get(selected), selected == 0);
            page.updateAdLayout();
        }
    }

    private String currentName() {
        // Null when selected is past the list, as with no places.
        return selected < addresses.size() ? addresses.get(selected).getFormatted_address() : null;
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        // The fragment is added over the pager, not swapped in. Without the back stack, popDetail
        // cannot remove it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().add(R.id.fl_detail_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allows a commit after state is saved, though the transaction can be lost if the activity
        // is restored.
        transaction.commitAllowingStateLoss();
    }

    /** Closes the top detail screen, giving the toolbar, drawer and page background back. */
    private boolean popDetail() {
        // False lets callers fall through to closing the activity or the default menu handling.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return false;
        }
        // The pop happens immediately so the toolbar and background reset below see the stack
        // without the popped screen.
        getSupportFragmentManager().popBackStackImmediate();
        showMainToolbar();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (shownPage != null) {
            shownPage.updateWeatherBackground();
        }
        return true;
    }

    private void showMainToolbar() {
        // The title is hidden because titleText, set through setTitleText, shows it instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected synchronized void finishOnce() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!popDetail()) {
            super.finishOnce();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops a detail screen when one is open; with none, the item goes to super.
        return (item.getItemId() == android.R.id.home && popDetail()) || super.onOptionsItemSelected(item);
    }

    /** 0 = Location row, 1 = Home row. */
    @Override
    public void onNavigationItemSelected(int position) {
        // Any row other than 0 returns to the pages by popping one detail screen.
        if (position == 0) {
            showLocationPicker();
        } else {
            popDetail();
        }
    }

    @Override
    public void onLockScreenChanged(boolean serviceEnabled, String from) {
        drawerFragment.onLockScreenChanged(serviceEnabled, from);
    }

    public void showLocationPicker() {
        startActivityForResult(new Intent(this, MyLocationActivity.class), REQUEST_LOCATION);
    }

    /** RadarActivity selects the place whose "lat,lng" equals ADDRESS_ID (RadarPresenter). */
    public void openRadarPage() {
        Intent intent = new Intent(this, RadarActivity.class);
        // No ADDRESS_ID is sent for the ad page or a placeholder address without geometry.
        if (selected < addresses.size() && addresses.get(selected).getGeometry() != null) {
            Address address = addresses.get(selected);
            intent.putExtra("ADDRESS_ID", WeatherUtils.joinWithComma(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()));
        }
        startActivityForResult(intent, REQUEST_RADAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlocked for every result, including cancelled and unrelated requests.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (resultCode != RESULT_OK || data == null || (requestCode != REQUEST_LOCATION && requestCode != REQUEST_RADAR)) {
            return;
        }
        // Radar returns the place under ADDRESS_NAME and the picker under KEY_FORMATTED_ADDRESS.
        String name = data.getStringExtra(requestCode == REQUEST_RADAR ? "ADDRESS_NAME" : "KEY_FORMATTED_ADDRESS");
        if (name != null || data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
            // With only the list-changed flag, the current page's name is kept, so a deleted
            // current place falls back to position 0.
            reload(name != null ? name : currentName());
        }
    }

    /** Weather background of the current page. */
    public void setBackgroundRes(int resId) {
        // Stored even when auto background is off, so turning it on later shows the latest weather
        // image.
        backgroundRes = resId;
        updateBackground();
    }

    /** Shows the weather background when "key_auto_change_bg" is on (default), else the default one. */
    public void updateBackground() {
        // The preference defaults to true when it has never been set.
        backgroundImage.setImageResource(PreferenceHelper.getBooleanSPR("key_auto_change_bg", this, true) ? backgroundRes : R.drawable.bg1);
    }

    public int getBackgroundResId() {
        return backgroundRes;
    }

    public View getBannerLayout() {
        return bannerLayout;
    }

    public ViewPager getPagerView() {
        return pager;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setLoadingDone(boolean done) {
        loadingDone = done;
    }
}
