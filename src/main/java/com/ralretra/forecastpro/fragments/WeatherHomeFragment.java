/*
 * Shows the weather for one saved address inside the main activity: current conditions, sunrise
 * and sunset, a 25-hour strip with a temperature line chart, a daily list with range bars, and an
 * embedded radar web view. When the address is flagged as an ad slot, an ad page is shown instead.
 * Data enters through updateAddress or a pull-to-refresh into loadWeatherData, which reuses the
 * cached entity in LocalDataStore while it is fresh and otherwise asks WeatherDataFetcher;
 * onSuccess parses the response, caches it and hands it to updateUI, which fills the weather views
 * and keeps snapshots that the unit and time-format callbacks later redraw from. The radar flags
 * radarLoading and pageLoaded, a Handler timeout and the visibility hint together decide when the
 * radar WebView is built, torn down and rebuilt. bindViews must have run in onCreateView before
 * any of this.
 */
package com.ralretra.forecastpro.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.MainActivity;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.custom.DegreeValueFormatter;
import com.ralretra.forecastpro.custom.view.CircularSeekBar;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.lockscreen.BarChartAdapter;
import com.ralretra.forecastpro.lockscreen.DailyAdapter;
import com.ralretra.forecastpro.lockscreen.HourlyRainChanceAdapter;
import com.ralretra.forecastpro.models.BarChartItem;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.weather.Currently;
import com.ralretra.forecastpro.models.weather.DataDay;
import com.ralretra.forecastpro.models.weather.DataHour;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.network.WeatherDataFetcher;
import com.ralretra.forecastpro.utils.AdHelper;
import com.ralretra.forecastpro.utils.DateTimeHelper;
import com.ralretra.forecastpro.utils.StoreNavigator;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.radar.RadarProvider;
import com.ralretra.forecastpro.radar.WindyRadar;
import com.ralretra.forecastpro.weather.ClickActionHandler;
import com.ralretra.forecastpro.weather.ItemClickListener;
import com.ralretra.forecastpro.weather.TouchDownListener;
import com.ralretra.forecastpro.weather.WeatherSettings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class WeatherHomeFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemClickListener, ClickActionHandler, TouchDownListener {

    /**
     * Labels for the precipitation-chance line. onCreateView replaces these defaults with
     * localized strings that have their placeholder removed, and updateUI picks one by
     * precipitation type. Because they are static, the most recent fragment to create its view
     * sets them for every instance.
     */
    public static String rainChanceLabel = "Chance of Rain";
    public static String snowChanceLabel = "Chance of Snow";
    private LinearLayout clickLocationLayout;
    /**
     * Location this page shows. It is replaced from the arguments in onCreateView and again by
     * updateAddress. Its geometry supplies the coordinates used both as the cache key and as the
     * request parameters.
     */
    private Address address = new Address();
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last entity drawn by updateUI, null until the first one arrives. loadWeatherData uses the
     * null check to decide whether fresh cached data still needs drawing, and showRadarMap will
     * not load without it.
     */
    private WeatherEntity weatherEntity;
    private WeatherDataFetcher weatherRequest;
    private ScrollView weatherScrollView;
    /**
     * Scroll listener added by the most recent updateUI call, kept so that the next call can
     * remove it before adding its replacement.
     */
    private ViewTreeObserver.OnScrollChangedListener topScrollListener;
    private ScrollView adsScrollView;
    private TextView dateText;
    private TextView hourText;
    private TextView typeTimeText;
    private TextView temperatureText;
    private TextView temperatureTypeText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView currentTimeTopText;
    private TextView sunriseTopText;
    private TextView sunsetTopText;
    private TextView minTempTopText;
    private TextView maxTempTopText;
    private TextView windSpeedText;
    private TextView windSpeedTopText;
    private TextView speedText;
    private TextView windText;
    private TextView summaryText;
    private ImageView weatherIconHome;
    private ImageView precipTypeIcon;

    private ImageView rateIcon;
    private ImageView shareIcon;

    private TextView cloudCoverText;
    private TextView humidityText;
    private TextView humidityBottomText;
    private TextView precipitationText;
    private TextView precipProbabilityText;
    private TextView uvIndexText;
    private TextView feelsLikeText;
    private TextView dewPointText;
    private TextView pressureText;
    private TextView sunriseText;
    private TextView sunsetText;
    TextView precipLabelText;

    /**
     * These four snapshots are taken from the entity by updateUI. The unit and time-format
     * callbacks and the detail-page navigation read them instead of weatherEntity. The empty
     * defaults let those paths run before any data has arrived, and the navigation checks the
     * lists for emptiness.
     */
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();

    private HourlyRainChanceAdapter hourlyAdapter;
    private DailyAdapter dailyAdapter;

    private LineChart hourlyChart;
    private RecyclerView dailyChartRecycler;
    private RecyclerView dayRecycler;
    private RecyclerView hourRecycler;
    private TextView radarOverlayText;

    private ImageView radarAddressButton;
    private ImageView mapTypeSwitch;
    private TextView tempUnitSymbolText;

    private CircularSeekBar sunProgressBar;

    /**
     * Timezone id from the entity. onTimeFormatChanged treats null as "no data yet" and does
     * nothing. DailyAdapter and the detail pages receive it alongside timeOffset.
     */
    private String timezone;
    private boolean destroyed = false;

    // Ads
    private RelativeLayout adsLayout;
    private LinearLayout homeWeatherLayout;
    private LinearLayout nativeAdViewLayout;
    private LinearLayout adViewBottomLayout;
    private LinearLayout nativeAdViewBottomLayout;
    private LinearLayout nativeHomeLayout;
    private LinearLayout adsTwoLayout;

    //Radar
    private WebView radarWebView;

    /**
     * Milliseconds added to UTC times whenever a time is formatted for this location. updateUI
     * derives it from the entity's hour offset, and for a page loaded with shouldLoad it replaces
     * it with the device zone's offset instead.
     */
    private int timeOffset = 0;
    /**
     * Set in bindViews on API 19, where the radar area is hidden. While true, updateUI and
     * setUserVisibleHint never load or tear down the radar.
     */
    boolean noMapSupport = false;
    /**
     * The load flag passed to updateAddress. When true, updateUI stores the entity and the offset
     * in preferences and uses the device time zone, and leaving the page does not tear down the
     * radar.
     */
    private boolean shouldLoad;
    private LinearLayout radarAddressLayout;
    private LinearLayout radarMapLayout;
    private ImageView fakeRadarMapImage;
    private ProgressBar radarProgressBar;
    /**
     * radarLoading is true from the start of showRadarMap until the page finishes or the timeout
     * fires. pageLoaded becomes true when a page finishes and stops updateUI from reloading. Both
     * are reset whenever the web view is destroyed, so a later load can start.
     */
    private boolean radarLoading = false;
    private boolean pageLoaded;
    /**
     * Created lazily on first use, by scheduleRadarTimeout or onPageFinished. A Handler built with
     * no arguments binds to the looper of the thread that creates it.
     */
    private Handler handler;

    // Runnable to detect radar load timeout
    private Runnable radarTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Check if radar is still loading after timeout period
            if (!pageLoaded && radarLoading && radarWebView != null) {
                // Clearing both flags lets updateUI or the visibility hint start a fresh load
                // later, because they only load while pageLoaded is false.
                radarLoading = false;
                pageLoaded = false;
                // Force stop and cleanup the radar web view
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                // The next showRadarMap call removes this view from its container and puts a new
                // WebView in its place, so the destroyed instance is not loaded into again.
                radarWebView.destroy();

                // Show fake radar map as fallback
                fakeRadarMapImage.setVisibility(View.VISIBLE);
                radarProgressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds a page with the address and load flag stored in its arguments bundle. The address
     * must be Serializable to go into the bundle, and onCreateView reads it back under the same
     * "Address" key.
     */
    public static WeatherHomeFragment newInstance(Address address, boolean load) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", load);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Views are bound first because every later method, including the listeners set up here,
        // writes straight to these fields.
        bindViews();
        // Hide the banner when more than three addresses are saved
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            // More than three saved addresses hides the banner: with four it is hidden, with three
            // it is shown.
            mainActivity.getBannerLayout().setVisibility(View.GONE);
        } else {
            mainActivity.getBannerLayout().setVisibility(View.VISIBLE);
        }
        address = (Address) getArguments().getSerializable("Address");
        // The fetcher is given this fragment. onSuccess and onError below act only on results
        // tagged RequestType.WEATHER_REQUEST.
        weatherRequest = new WeatherDataFetcher(this);

        TextView explainRainChance = rootView.findViewById(R.id.tvRainChanceExplain);
        TextView explainSnowChance = rootView.findViewById(R.id.tvSnowChanceExplain);
        // Each localized string has its placeholder token removed so only the label text remains.
        // The stripped label is kept in the static field for updateUI and also shown in the
        // explanation text, when that view exists in the layout.
        rainChanceLabel = getString(R.string.ChanceRain);
        snowChanceLabel = getString(R.string.ChanceSnow);
        if (rainChanceLabel != null && explainRainChance != null) {
            rainChanceLabel = rainChanceLabel.replace("{rain}", "");
            explainRainChance.setText(rainChanceLabel);
        }
        if (snowChanceLabel != null & explainSnowChance != null) {
            snowChanceLabel = snowChanceLabel.replace("{snow}", "");
            explainSnowChance.setText(snowChanceLabel);
        }
        return rootView;
    }

    /**
     * Switches the page to an address and chooses between the ad page and the weather page. For
     * weather, it draws the cached entity at once when one exists and starts a refetch when that
     * entity is older than 30 minutes (1,800,000 ms); with no cache entry it fetches. An address
     * without geometry shows the weather layout with whatever was drawn before.
     */
    public void updateAddress(Address address, boolean load) {
        this.address = address;
        this.shouldLoad = load;
        // Read before the title is set. An ad page skips all weather loading below.
        boolean adView = this.address.isAdView();
        assert mainActivity != null;
        // Same banner rule as onCreateView, applied again because the saved address list may have
        // changed since the view was created.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getBannerLayout().setVisibility(View.GONE);
        } else {
            mainActivity.getBannerLayout().setVisibility(View.VISIBLE);
        }
        // Check if formatted_address is empty/null and it's current location
        if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty())
                && this.address.isCurrentAddress) {
            // Gives the current-location entry a readable title when its stored address text is
            // blank, before that text becomes the activity title.
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }

        // Update title
        mainActivity.setTitleText(this.address.getFormatted_address());
        if (adView) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            // Each ad container is shown or hidden by its WeatherSettings flag. The ads themselves
            // are loaded by updateAdLayout.
            setVisibleState(adsTwoLayout, WeatherSettings.showBottomAd);
            setVisibleState(nativeHomeLayout, WeatherSettings.showNativeHome);
            adsScrollView.fullScroll(ScrollView.FOCUS_UP);
        } else {
            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScrollView.fullScroll(ScrollView.FOCUS_UP);
            //use data base
            if (address != null && address.getGeometry() != null) {
                // Coordinates become strings for the cache lookup. onSuccess saves under
                // String.valueOf of the same coordinates, so both sides produce matching keys.
                String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                String lng = String.valueOf(address.getGeometry().getLocation().getLng());
                WeatherEntity weatherEntityInput = LocalDataStore.getInstance().getWeatherData(getContext(),
                        lat, lng);
                if (weatherEntityInput != null) {
                    // The background follows the cached conditions icon straight away. updateUI
                    // sets it again from the same entity.
                    mainActivity.setBackgroundRes(WeatherUtils.getBackgroundRes(weatherEntityInput.getCurrently().getIcon()));
                    //update weather data
                    long lastedUpdateTime = System.currentTimeMillis() - weatherEntityInput.getUpdatedTime();
                    // For example, a cache written 40 minutes ago is 2,400,000 ms old, above the
                    // limit, so a refresh starts. Between 15 and 30 minutes nothing is fetched
                    // here, even though loadWeatherData by itself only accepts data up to 15
                    // minutes old.
                    if (lastedUpdateTime > 1800000L) {
                        loadWeatherData();
                    }
                    // updateUI runs whether or not a refresh was started, so cached data shows
                    // until onSuccess draws a newer entity.
                    updateUI(weatherEntityInput);
                } else {
                    loadWeatherData();
                }
            }
        }
    }

    /**
     * Loads the ad units. An ad page fills both native containers and scrolls to the top. A
     * weather page fills only the bottom container, which bindViews set to GONE.
     */
    public void updateAdLayout() {
        if (address.isAdView()) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdHelper.showNativeExpressAd(nativeHomeLayout, WeatherSettings.nativeHomeAd);
            AdHelper.showNativeExpressAd(adsTwoLayout, WeatherSettings.bottomAd);
            adsScrollView.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdHelper.showNativeExpressAd(adViewBottomLayout, WeatherSettings.bottomAd);
        }
    }

    /**
     * Maps the flag to VISIBLE or GONE; GONE also removes the container's space from the layout.
     */
    private void setVisibleState(LinearLayout linearLayout, boolean isShow) {
        if (isShow) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads data for the current address. A cached entity younger than 15 minutes (900,000 ms) is
     * used without a request. Otherwise a network request is made, or a toast is shown when
     * offline. Any exception closes the progress dialog and stops the refresh spinner, so the page
     * is not left in a loading state.
     */
    private void loadWeatherData() {
        // Without coordinates there is nothing to request or look up, so it returns at once.
        if (address == null ||
                address.getGeometry() == null ||
                address.getGeometry().getLocation() == null)
            return;
        double lng = address.getGeometry().getLocation().getLng();
        double lat = address.getGeometry().getLocation().getLat();
        DebugLog.loge("\nlatitude, longitude: " + lat + "," + lng);
        try {
            // load weather from database
            WeatherEntity weatherEntityInput = LocalDataStore.getInstance().getWeatherData(getContext(),
                    lat,
                    lng
            );
            // update weather data
            if (weatherEntityInput != null) {
                // update data from database
                long lastedUpdateTime = System.currentTimeMillis() - weatherEntityInput.getUpdatedTime();
                // Example: data saved 10 minutes ago is 600,000 ms old, under the limit, so it is
                // reused. It is drawn only when nothing is shown yet; a page already showing data
                // keeps its current views.
                if (lastedUpdateTime < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntityInput.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    if (weatherEntity == null) {
                        updateUI(weatherEntityInput);
                    }
                    // No response will come on this path, so the spinner and the activity's
                    // loading state are ended here.
                    swipeRefreshLayout.setRefreshing(false);
                    mainActivity.setLoadingDone(true);
                    return;
                }
            }
            //update data from server
            if (WeatherUtils.isNetworkConnected(getContext())) {
                // The progress dialog opened here is closed through dismissProgress in onSuccess
                // or onError.
                WeatherUtils.showProgress(getContext(), getContext().getString(R.string.alert_loading_data));
                weatherRequest.getWeatherData(lat, lng, 0L);
            } else {
                mainActivity.setBackgroundRes(R.drawable.bg1);
                swipeRefreshLayout.setRefreshing(false);
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            }
        } catch (Exception e) {
            WeatherUtils.dismissProgress();
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Pull-to-refresh entry point. The spinner is turned on first so that the fresh-cache and
     * offline paths in loadWeatherData can turn it back off. setLoadingDone is called straight
     * away, not when a response arrives.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        loadWeatherData();
        mainActivity.setLoadingDone(true);
    }

    /**
     * Finds every view in the inflated layout, sets their starting visibility, and attaches the
     * click, touch and scroll listeners. It must run after rootView is inflated and before any
     * method that writes to these fields.
     */
    public void bindViews() {
        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showLocationPicker();
            }
        });
        nativeHomeLayout = rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = rootView.findViewById(R.id.ll_ads_two);
        nativeAdViewLayout = rootView.findViewById(R.id.ll_native_adview);
        adViewBottomLayout = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdViewBottomLayout = rootView.findViewById(R.id.ll_native_adview_bottom);

        homeWeatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        homeWeatherLayout.setVisibility(View.VISIBLE);
        // A first WebView so that showRadarMap and the teardown code have an instance to destroy.
        // showRadarMap replaces it on every load.
        radarWebView = new WebView(getContext());
        radarAddressLayout = rootView.findViewById(R.id.web_radar_address);
        radarMapLayout = rootView.findViewById(R.id.ll_bg_map);

        // Radar map is not shown on API 19
        if (Build.VERSION.SDK_INT == 19) {
            radarMapLayout.setVisibility(View.GONE);
            // This flag also stops updateUI and setUserVisibleHint from loading or tearing down
            // the radar.
            noMapSupport = true;
        }
        fakeRadarMapImage = rootView.findViewById(R.id.iv_fake_radar_map);

        radarProgressBar = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);

        radarOverlayText = rootView.findViewById(R.id.tv_overlay_web_radar);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // This fragment is the refresh listener, so a pull gesture calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.red_strip);

        weatherScrollView = rootView.findViewById(R.id.scrollWeather);
        adsScrollView = rootView.findViewById(R.id.scroll_page_ads);

        assert mainActivity != null;
        typeTimeText = rootView.findViewById(R.id.tv_type_time);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureTypeText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureText = rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = rootView.findViewById(R.id.tvWindSpeed);
        windText = rootView.findViewById(R.id.tvWind);
        speedText = rootView.findViewById(R.id.tvSpeed);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateIcon = rootView.findViewById(R.id.iv_rate_home);
        shareIcon = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        humidityBottomText = rootView.findViewById(R.id.tvHumidity_bot);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        uvIndexText = rootView.findViewById(R.id.tvUvIndex);
        precipProbabilityText = rootView.findViewById(R.id.tvPreciProbability);
        feelsLikeText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        mapTypeSwitch = rootView.findViewById(R.id.switch_map_type);
        TextView tempLabel = rootView.findViewById(R.id.lbDewPoint);
        tempLabel.setText(getContext().getString(R.string.DewPoint) + ":");

        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIconHome = rootView.findViewById(R.id.ivWeatherHome);


        dayRecycler = rootView.findViewById(R.id.rvDay);
        hourRecycler = rootView.findViewById(R.id.rvHour);

        TextView nextHour = rootView.findViewById(R.id.llMoreHour);
        TextView nextDay = rootView.findViewById(R.id.llMoreDay);
        sunriseTopText = rootView.findViewById(R.id.tv_sunrise_top);
        sunsetTopText = rootView.findViewById(R.id.tv_sunset_top);
        minTempTopText = rootView.findViewById(R.id.min_temp_top);
        maxTempTopText = rootView.findViewById(R.id.max_temp_top);
        tempUnitSymbolText = rootView.findViewById(R.id.current_temp_unit_symbol);
        currentTimeTopText = rootView.findViewById(R.id.current_time_top);
        sunProgressBar = rootView.findViewById(R.id.sun_progress);
        windSpeedTopText = rootView.findViewById(R.id.wind_speed);
        final FrameLayout layoutParent = rootView.findViewById(R.id.layout_parent);
        // Makes the radar frame square once its width is known. For example, a frame measured at
        // 1080 px wide gets a height of 1080 px. The listener removes itself so this runs only
        // after the first layout. The cast requires the frame's parent to be a LinearLayout.
        layoutParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = layoutParent.getMeasuredWidth();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutParent.getLayoutParams();
                layoutParams.height = width;
                layoutParent.setLayoutParams(layoutParams);
            }
        });

        // Ad containers on the weather page start hidden; updateAdLayout fills the bottom one.
        nativeAdViewLayout.setVisibility(View.GONE);
        nativeAdViewBottomLayout.setVisibility(View.GONE);
        adViewBottomLayout.setVisibility(View.GONE);

        // The radar spinner appears only once a page starts loading, through onPageStarted.
        radarProgressBar.setVisibility(View.GONE);
        radarAddressLayout.setBackgroundColor(Color.TRANSPARENT);

        // These clicks go to onClick, which switches on the view id. The two recyclers match no
        // case there, so taps on their background do nothing.
        nextHour.setOnClickListener(this);
        nextDay.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);


        weatherScrollView.fullScroll(ScrollView.FOCUS_UP);
        adsScrollView.fullScroll(ScrollView.FOCUS_UP);
        // Lets the refresh layout keep intercepting touches that start in the scroll view.
        // updateUI later replaces this listener with its own.
        weatherScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Pull-to-refresh is enabled only while the scroll view is at the very top, so a downward
        // pull in mid-page scrolls the content instead of refreshing.
        weatherScrollView
                .getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (weatherScrollView.getScrollY() == 0)
                            swipeRefreshLayout.setEnabled(true);
                        else
                            swipeRefreshLayout.setEnabled(false);
                    }
                });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreNavigator.shareApp(getActivity());
            }
        });


        rateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreNavigator.openAppInStore(getContext());
            }
        });

    }

    /**
     * Sets equal side margins on the hourly chart: 16 dp in 12-hour mode and 7 dp otherwise,
     * converted to pixels. The hour strip cells also change width with this setting (60 dp against
     * 50 dp in updateHourlyList). initHourlyChart calls this before each draw.
     */
    public void updateChartMargins() {
        int marginDp;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();

        if (isTimeFormat12H()) {
            marginDp = 16;
            lp.leftMargin = UtilsLib.convertDPtoPixel(getContext(), marginDp);
            lp.rightMargin = UtilsLib.convertDPtoPixel(getContext(), marginDp);
        } else {
            marginDp = 7;
            lp.leftMargin = UtilsLib.convertDPtoPixel(getContext(), marginDp);
            lp.rightMargin = UtilsLib.convertDPtoPixel(getContext(), marginDp);
        }

        hourlyChart.setLayoutParams(lp);
    }

    /**
     * Handles a finished weather request. The response is parsed, stamped with the address text
     * and the current time, drawn, cached under its coordinates, and the home screen widgets are
     * refreshed. A response that fails to parse leaves the page as it was, but the loading state
     * still ends.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.dismissProgress();
        swipeRefreshLayout.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // Resets the fetcher's requesting state before the body is handled.
            weatherRequest.setRequesting(false);
            WeatherEntity newWeatherEntity = WeatherUtils.parseWeather(response);
            if (newWeatherEntity != null) {
                newWeatherEntity.setAddressFormatted(address.getFormatted_address());
                // This timestamp is what updateAddress and loadWeatherData later compare against
                // their 30- and 15-minute limits.
                newWeatherEntity.setUpdatedTime(System.currentTimeMillis());
                // updateUI runs before the entity is stored, and shouldLoad decides whether
                // updateUI also writes it to preferences.
                updateUI(newWeatherEntity);
                // store data to database
                if (address != null) {
                    // Uses the same String.valueOf coordinate form as the lookup in updateAddress,
                    // so a later visit to this address finds the entry.
                    String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                    String lng = String.valueOf(address.getGeometry().getLocation().getLng());
                    LocalDataStore.getInstance().saveWeatherData(getContext(), lat, lng, newWeatherEntity);
                }
                /**refresh weather on widget**/
                WeatherUtils.refreshAllWidgets(getContext());
            }
            swipeRefreshLayout.setRefreshing(false);
            mainActivity.setLoadingDone(true);
        }
        // The base class handler runs last, after this page's state has been updated.
        super.onSuccess(requestType, response, tag);
    }

    /**
     * Writes one entity into every weather view: dates and times in the location's offset,
     * temperatures in the chosen unit, wind, pressure and precipitation in their chosen units, the
     * hourly and daily lists with their charts, the sun arc, and the radar if no page has loaded
     * yet. Raw values are in Fahrenheit, miles per hour, inches and hPa, and are converted here
     * for display.
     */
    private void updateUI(WeatherEntity entity) {
        // save weather entity
        if (shouldLoad) {
            // With shouldLoad the entity is also stored in preferences under a fixed key, separate
            // from LocalDataStore's per-coordinate cache.
            PreferenceHelper.saveObjectSPR(entity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        // update UI
        if (entity == null) {
            return;
        }
        DebugLog.loge("updateUI");
        weatherEntity = entity;
        try {
            // Example: an offset string of "-7" gives -7 × 3,600,000 = -25,200,000 ms, and "5.5"
            // gives 19,800,000 ms. A non-numeric string is ignored and the previous timeOffset
            // stays.
            double offset = Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000; // convert from hour to ms
            timeOffset = (int) offset;
        } catch (NumberFormatException e) {
        }

        weatherScrollView.fullScroll(ScrollView.FOCUS_UP);
        adsScrollView.fullScroll(ScrollView.FOCUS_UP);
        currently = entity.getCurrently();

        timezone = entity.getTimezone();

        // For a shouldLoad page, times follow the device's own zone: the raw offset plus the DST
        // savings when daylight time is in effect. For example, a raw offset of 3,600,000 ms with
        // 3,600,000 ms of DST gives 7,200,000. The result is saved in preferences under the
        // home-offset key.
        if (shouldLoad) {
            int timeZoneOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timeZoneOffset += TimeZone.getDefault().getDSTSavings();
            }

            // Either way timeOffset ends up equal to the device offset; the comparison only skips
            // an assignment that would change nothing.
            if (timeOffset != timeZoneOffset) {
                timeOffset = timeZoneOffset;
            }
            PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeOffset, getContext());
        }

        // Entity times are Unix seconds, so each is multiplied by 1000 before formatting with
        // timeOffset.
        dateText.setText(DateTimeHelper.formatDateTimeLocalized(
                currently.getTime() * 1000, timeOffset, "EEE", getContext()) + " " + DateTimeHelper.formatLongDate(
                currently.getTime() * 1000, timeOffset, getContext()));


        hourText.setText(DateTimeHelper.formatDateTime(currently.getTime() * 1000, timeOffset, "HH:mm"));
        currentTimeTopText.setText(DateTimeHelper.formatDateTime(currently.getTime() * 1000, timeOffset, "HH:mm"));
        summaryText.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), getContext()));
        summaryText.setSelected(true);

        // Replaces the lists that the adapters and detail pages read. today is the first daily
        // item, so the daily data must not be empty at this point.
        hourlyData = entity.getHourly().getData();
        dailyData = entity.getDaily().getData();
        //today
        today = dailyData.get(0);


        // In 12-hour mode periods are stripped from the am/pm marker, since some locales print
        // forms such as "p.m.", and the top labels are upper-cased, so "p.m." becomes "PM".
        if (!isTimeFormat12H()) {
            sunriseText.setText(DateTimeHelper.formatDateTime(entity.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm"));
            sunsetText.setText(DateTimeHelper.formatDateTime(entity.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm"));
            sunriseTopText.setText(DateTimeHelper.formatDateTime(entity.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm"));
            sunsetTopText.setText(DateTimeHelper.formatDateTime(entity.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm"));

        } else {
            sunriseText.setText(DateTimeHelper.formatDateTime(entity.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", ""));
            sunsetText.setText(DateTimeHelper.formatDateTime(entity.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", ""));
            sunriseTopText.setText(DateTimeHelper.formatDateTime(entity.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", "").toUpperCase());
            sunsetTopText.setText(DateTimeHelper.formatDateTime(entity.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a").replaceAll("\\.", "").toUpperCase());
        }
        // Rewrites the top clock with the device's current time in the location's offset,
        // replacing the observation time set above.
        updateCurrentTime();

        // In Celsius mode each value is converted from the stored Fahrenheit and then rounded. The
        // top labels get a bare degree sign, and the unit letter goes into its own label.
        if (isFahrenheit()) {
            String tempUnit = "°" + getContext().getString(R.string.F);
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            tempUnitSymbolText.setText(tempUnit);
            minTempTopText.setText(Math.round(today.getTemperatureMin()) + "°");
            maxTempTopText.setText(Math.round(today.getTemperatureMax()) + "°");
        } else {
            String tempUnit = "°" + getContext().getString(R.string.C);
            temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            tempUnitSymbolText.setText(tempUnit);
            minTempTopText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "°");
            maxTempTopText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "°");

        }
        // Wind unit preference: 0 (the default) is kilometres per hour, 1 is miles per hour, and
        // any other value is metres per second. onDistanceUnitChanged repeats this branch.
        int currentUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        if (currentUnit == 0) {
            windSpeedText.setText(Math.round(WeatherUtils.milesToKilometers(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            windSpeedTopText.setText(Math.round(WeatherUtils.milesToKilometers(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
        } else if (currentUnit == 1) {
            windSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
            windSpeedTopText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
        } else {
            windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
            windSpeedTopText.setText(String.valueOf(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
        }
        // Cloud cover and humidity arrive as fractions, so 0.63 shows as 63%.
        cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + "%");
        weatherIconHome.setImageResource(WeatherUtils.getMaxIconRes(currently.getIcon()));
        humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");
        humidityBottomText.setText(Math.round(currently.getHumidity() * 100) + "%");

        // Pressure unit preference defaults to 1 (hPa); 0 is mmHg, 2 is atm and 3 is mbar. A value
        // outside 0 to 3 leaves the previous text in place.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);
        if (pressureUnit == 0) {
            pressureText.setText(WeatherUtils.formatPressureMmHg(today.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            pressureText.setText(Math.round(today.getPressure()) + " " + getContext().getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            pressureText.setText(WeatherUtils.formatPressureAtm(today.getPressure()) + " " + getContext().getString(R.string.atm_str));
        } else if (pressureUnit == 3) {
            pressureText.setText(WeatherUtils.formatPressureBar(today.getPressure()) + " " + getContext().getString(R.string.mbar_str));
        }
        if (isFahrenheit()) {
            feelsLikeText.setText("" + Math.round(currently.getApparentTemperature()));
            dewPointText.setText("" + Math.round(currently.getDewPoint()));
        } else {
            feelsLikeText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
            dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
        }
        // Millimetres are the default, shown with up to six decimals and no trailing zeros. The
        // inch branch always shows four decimals, so 0.012 shows as 0.0120, using the default
        // locale's decimal separator.
        int currentPrecipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);
        if (currentPrecipitationUnit == 0) {
            DecimalFormat df2 = new DecimalFormat("#.######");

            precipitationText.setText(String.valueOf(df2.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str)));
        } else {
            precipitationText.setText(String.format("%.4f", currently.getPrecipIntensity()) + getContext().getString(R.string.inch_str));
        }


        precipProbabilityText.setText(Math.round(currently.getPrecipProbability() * 100) + "%");
        uvIndexText.setText(currently.getUvIndex() + "");

        // The label view is looked up here on each update. A "snow" type, in any case, gets the
        // snow label, and any other or null type gets the rain label. If anything throws, the
        // generic probability string is used.
        precipLabelText = rootView.findViewById(R.id.lbPreciProbability);
        try {
            if (currently.getPrecipType() != null && currently.getPrecipType().toLowerCase().equals("snow")) {
                precipLabelText.setText(snowChanceLabel);
            } else {
                precipLabelText.setText(rainChanceLabel);
            }
        } catch (Exception e) {
            if (precipLabelText != null)
                precipLabelText.setText(R.string.precip_probability_str);
        }

        // Both lists are rebuilt from the fields set above, and each also redraws its chart.
        updateHourlyList();
        updateDailyList();
        windText.setText(WeatherUtils.getWindDirectionCode(currently.getWindBearing(), getContext()));

        precipTypeIcon.setImageResource(WeatherUtils.getMaxIconRes(currently.getIcon()));
        mainActivity.setBackgroundRes(WeatherUtils.getBackgroundRes(currently.getIcon()));

        weatherScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // This listener replaces the one set just above, so the scroll view finally asks the
        // refresh layout not to intercept its touches. The scroll-position listener below still
        // turns refreshing on only at the top.
        weatherScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Each updateUI call replaces the scroll listener the previous call added; it applies the
        // same top-only enable rule.
        weatherScrollView.getViewTreeObserver().removeOnScrollChangedListener(topScrollListener);
        weatherScrollView
                .getViewTreeObserver()
                .addOnScrollChangedListener(topScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (weatherScrollView.getScrollY() == 0)
                            swipeRefreshLayout.setEnabled(true);
                        else
                            swipeRefreshLayout.setEnabled(false);
                    }
                });

        // The sun arc position is the share of the daylight span that has passed, from 0 to 100.
        // For example, with sunrise at 6:00, sunset at 18:00 and the time at 12:00, 21,600 * 100 /
        // 43,200 = 50. If sunrise and sunset are equal or absent (polar night or day), totalTime
        // is zero and the arc stays at its start.
        int totalTime = (int) (today.getSunsetTime() - today.getSunriseTime());
        int currentTime = totalTime == 0 ? 0 : (int) ((weatherEntity.getCurrently().getTime() - today.getSunriseTime()) * 100 / totalTime);
        sunProgressBar.setMax(100);

        // Times before sunrise give a negative share and times after sunset give more than 100.
        // For example, 20:00 with a 6:00 to 18:00 day gives 50,400 × 100 / 43,200 = 116, which is
        // clamped to 100.
        if (currentTime >= 0 && currentTime <= 100) {
            sunProgressBar.setProgress(currentTime);
        } else {
            if (currentTime > 100) {
                sunProgressBar.setProgress(100);
            }
            if (currentTime < 0) {
                sunProgressBar.setProgress(0);
            }
        }
        // The radar loads only while no page has finished, so routine data updates do not reload a
        // map that is already shown.
        if (!pageLoaded) {
            try {
                if (!noMapSupport) {
                    showRadarMap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds radar HTML for the entity's coordinates and loads it into a fresh WebView, arming a
     * 10-second timeout before loading starts. When offline, or before any entity exists, it
     * returns without touching the current view. The fallback image shows while loading;
     * onPageFinished hides it and cancels the timeout.
     */
    public void showRadarMap() {
        if (!UtilsLib.isNetworkConnect(getContext()) || weatherEntity == null) {
            Log.d("showRadarMapCheck", UtilsLib.isNetworkConnect(getContext()) + " " + weatherEntity);
            return;
        }
        Log.d("showRadarMap", "showRadarMap");
        // Coordinates come from the entity as strings. A non-numeric value throws here, before any
        // radar state changes, and both callers catch it.
        double lat = Double.parseDouble(weatherEntity.getLatitude());
        double lon = Double.parseDouble(weatherEntity.getLongitude());


        // Set before the timeout is armed, because the timeout task acts only while this is true.
        radarLoading = true;
        // Start timeout timer for radar loading
        scheduleRadarTimeout();
        String html = WindyRadar.buildWindyCompactHtml(
                PreferenceHelper.getRadarType(getContext()),
                lat,
                lon,
                ""
        );

        // Create a new WebView for each radar load
        radarAddressLayout.removeAllViews();
        radarWebView.destroy(); // Release old WebView
        // Each load puts a fresh WebView into the container. Any earlier view is removed and
        // destroyed first, so only one radar view is ever attached.
        radarWebView = new WebView(getContext());
        radarAddressLayout.addView(radarWebView);

        radarWebView.getSettings().setJavaScriptEnabled(true);
        radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Show background map during loading
        fakeRadarMapImage.setVisibility(View.VISIBLE);

        // With the provider flag set, the string is inline HTML loaded with an empty base URL.
        // Otherwise the same string is loaded as a URL, and zoom controls are enabled.
        if (RadarProvider.useWindy) {
            radarWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
        } else {
            radarWebView.loadUrl(html);
            radarWebView.getSettings().setBuiltInZoomControls(true); //Show loupe
            radarWebView.getSettings().setSupportZoom(true);//Enable Multitouch if supported
            radarWebView.getSettings().setAllowContentAccess(true);
        }
        // Progress is only logged; the visible spinner is driven by the page start and finish
        // callbacks.
        radarWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                String load = newProgress + "%";
                DebugLog.loge(load);
            }
        });
        radarWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                radarProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // pageLoaded stops later updateUI calls from reloading. setUserVisibleHint and
                // onDestroy use it to know a view has something to tear down.
                pageLoaded = true;
                radarLoading = false;

                // Hide the fake map
                fakeRadarMapImage.setVisibility(View.GONE);

                if (radarProgressBar != null) {
                    radarProgressBar.setVisibility(View.GONE);
                }

                // Cancel timeout since radar loaded successfully
                if (handler == null) {
                    handler = new Handler();
                }
                handler.removeCallbacks(radarTimeoutTask);
            }
        });

    }

    /**
     * Re-arms the single timeout. Any pending run is removed first, so a new load restarts the
     * 10-second window instead of queuing a second task.
     */
    private void scheduleRadarTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Remove any existing timeout callbacks immediately
        handler.removeCallbacks(radarTimeoutTask);
        // Schedule radar timeout after 10 seconds
        handler.postDelayed(radarTimeoutTask, 10000);
    }


    /**
     * Builds one bar item per day from that day's minimum and maximum in the display unit. It then
     * gives every item the widest range as progressMax, so all bars share one scale. For example,
     * ranges of 8, 12 and 5 give each item a progressMax of 12. An empty daily list draws nothing.
     */
    public void updateDailyChart() {

        if (weatherEntity != null
                && weatherEntity.getDaily() != null
                && !weatherEntity.getDaily().getData().isEmpty()
                ) {


            ArrayList<BarChartItem> barChartItems;
            barChartItems = new ArrayList<>();
            int maxRange = 0;
            for (DataDay day : weatherEntity.getDaily().getData()) {
                double maxTemp = day.getTemperatureMax();
                double minTemp = day.getTemperatureMin();
                if (!isFahrenheit()) {
                    // Celsius values are truncated toward zero by the int cast, not rounded, so
                    // 21.9 becomes 21.
                    maxTemp = (int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax());
                    minTemp = (int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin());
                }
                // The absolute value keeps the range non-negative even if the minimum exceeds the
                // maximum.
                int range = (int) (Math.abs(maxTemp - minTemp));
                maxRange = maxRange < range ? range : maxRange;
                BarChartItem barChartItem = new BarChartItem(range, (int) minTemp, (int) maxTemp);
                barChartItems.add(barChartItem);
            }
            for (int i = 0; i < barChartItems.size(); i++) {
                barChartItems.get(i).progressMax = maxRange;
            }
            setDailyChartData(barChartItems);

        }
    }


    /**
     * A new adapter and layout manager are built on every call, so the bars always match the list
     * passed in.
     */
    public void setDailyChartData(ArrayList<BarChartItem> barChartItems) {
        BarChartAdapter barChartAdapter = new BarChartAdapter(getContext(), barChartItems);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(mLayoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(barChartAdapter);
        // give the recycler a minimum width covering all days
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 56 dp per day. For example, 8 days on a 3x density screen give 168 px × 8 = 1344 px.
            // The count comes from dailyData, which updateUI fills from the same entity.
            int widthBox = UtilsLib.convertDPtoPixel(getContext(), 56);
            int widthRecycler = widthBox * dailyData.size();
            dailyChartRecycler.setMinimumWidth(widthRecycler);
        }
    }


    /**
     * Converts the hours to whole degrees in the display unit and draws them. In Celsius the
     * conversion happens before rounding.
     */
    public void showHourlyChart(ArrayList<DataHour> hourlyList) {
        ArrayList<Integer> values = new ArrayList<>();


        for (DataHour hourData : hourlyList) {
            int value = (int) Math.round(hourData.getTemperature());
            if (!isFahrenheit()) {
                value = (int) Math.round(WeatherUtils.fahrenheitToCelsius(hourData.getTemperature()));
            }

            values.add(value);
        }

        initHourlyChart(values);


    }

    /**
     * Sorts a copy, so the caller's order, which the chart draws in, is kept. The axis gets 2
     * degrees of headroom above the maximum and 5 below the minimum, so values from 14 to 22 give
     * an axis from 9 to 24. An empty list leaves the axis unchanged.
     */
    private void setAxisRange(ArrayList<Integer> list, YAxis axis) {
        ArrayList<Integer> valueData = new ArrayList<>(list);
        Collections.sort(valueData);
        if (valueData.isEmpty())
            return;
        axis.setAxisMaximum(valueData.get(valueData.size() - 1) + 2);
        axis.setAxisMinimum(valueData.get(0) - 5);
    }

    /**
     * Configures a static chart, with dragging, zoom, touch, legend, description and the x axis
     * all off, then supplies the data. It returns early when the chart view is null or the list is
     * empty, leaving any earlier line in place.
     */
    public void initHourlyChart(ArrayList<Integer> list) {
        Log.d("initChartHourly", "" + list.size());
        if (hourlyChart == null) return;
        if (list.isEmpty()) return;
        updateChartMargins();
        hourlyChart.getDescription().setEnabled(false);

        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);

        // add data
        if (isRtl()) {
            ArrayList<Integer> tmpList = new ArrayList<>();
            for (int i = list.size() - 1; i >= 0; i--) {
                tmpList.add(list.get(i));
            }
            setHourlyChartData(tmpList);
        } else {
            setHourlyChartData(list);
        }


        hourlyChart.getLegend().setEnabled(false);
        XAxis xl = hourlyChart.getXAxis();
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(false);
        // Colour 0 is fully transparent in ARGB; the x axis is then disabled altogether.
        xl.setTextColor(0);
        hourlyChart.getXAxis().setEnabled(false);
    }


    /**
     * Sets the axis range, then either swaps new values into the existing first dataset or, on the
     * first call, creates a styled, filled line dataset. Each point's x value is its index in the
     * list, so x 0 is the first hour shown.
     */
    public void setHourlyChartData(ArrayList<Integer> values) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        setAxisRange(values, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        YAxis rightAxis = hourlyChart.getAxisRight();
        rightAxis.setEnabled(false);
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            float val = (float) values.get(i);
            Entry entry = new Entry(i, val, null);
            yVals.add(entry);
        }

        // Reusing the set keeps the colour, fill and value formatter chosen on the first call for
        // every later update.
        if (hourlyChart.getData() != null && hourlyChart.getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) hourlyChart.getData().getDataSetByIndex(0);
            set.setValues(yVals);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            // create a dataset
            LineDataSet set1 = new LineDataSet(yVals, "");
            set1.setDrawCircles(false);
            set1.setDrawFilled(true);

            set1.setColor(Color.parseColor("#ead709"));

            set1.setLineWidth(2f);
            set1.setValueTextSize(14f);
            set1.setValueTextColor(Color.WHITE);

            // Label each point with its degrees
            set1.setValueFormatter(new DegreeValueFormatter(getContext()));

            // set color of filled area
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_white);
                set1.setFillDrawable(drawable);
            } else {
                //set color
                set1.setFillColor(Color.WHITE);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            // Highlighting is off, in line with touch being disabled on the chart.
            data.setHighlightEnabled(false);

            // set data
            hourlyChart.setData(data);
        }
        // invalidate makes the chart redraw with the new data.
        hourlyChart.invalidate();
    }

    /**
     * Takes at most 25 hours and builds a new adapter with the current offset, unit and time
     * format. It then draws the chart from the same list, so the chart and the strip show the same
     * hours. Errors are logged rather than thrown, so the rest of updateUI still runs.
     */
    public void updateHourlyList() {

        try {
            ArrayList<DataHour> hours = new ArrayList<>();
            // 25 hours are taken, the current hour plus the next 24, or all of them when there are
            // fewer.
            for (int i = 0; i < Math.min(25, hourlyData.size()); i++) {
                hours.add(hourlyData.get(i));
            }
            // The fragment itself is passed for both callback parameters.
            hourlyAdapter = new HourlyRainChanceAdapter(getContext(), hours, timeOffset, isFahrenheit(), isTimeFormat12H(), this, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            hourRecycler.setLayoutManager(mLayoutManager);

            hourRecycler.setItemAnimator(new DefaultItemAnimator());

            hourRecycler.setAdapter(hourlyAdapter);

            showHourlyChart(hours);

            // give the recycler a minimum width covering all hours
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Each hour gets 60 dp in 12-hour mode and 50 dp otherwise. For example, 25 hours
                // at 50 dp need at least 1250 dp.
                if (isTimeFormat12H()) {
                    int widthBox = UtilsLib.convertDPtoPixel(getContext(), 60);
                    int widthRecycler = widthBox * hours.size();
                    hourRecycler.setMinimumWidth(widthRecycler);
                } else {
                    int widthBox = UtilsLib.convertDPtoPixel(getContext(), 50);
                    int widthRecycler = widthBox * hours.size();
                    hourRecycler.setMinimumWidth(widthRecycler);
                }

            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            final HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view24_hour);
            // In right-to-left layouts the first hour sits at the right end, so the scroll view is
            // sent there. The scroll is posted with a 100 ms delay so that it runs after the
            // current pass, and any failure is ignored.
            if (isRtl()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the layout direction from the current configuration, so it needs an attached context.
     */
    public boolean isRtl() {
        Resources activityRes = getContext().getResources();
        Configuration activityConf = activityRes.getConfiguration();
        return activityConf.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Follows the same pattern as updateHourlyList for the daily data: a new adapter, the range
     * bars through updateDailyChart, a 56 dp-per-day minimum width, and the right-to-left scroll
     * to the right end. Unlike the hourly list, the adapter receives the timezone id rather than
     * timeOffset.
     */
    public void updateDailyList() {
        try {
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dayRecycler.setLayoutManager(mLayoutManager);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            dayRecycler.setAdapter(dailyAdapter);
            updateDailyChart();
            // give the recycler a minimum width covering all days
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int widthBox = UtilsLib.convertDPtoPixel(getContext(), 56);
                int widthRecycler = widthBox * dailyData.size();
                dayRecycler.setMinimumWidth(widthRecycler);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            final HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view7_day);
            if (isRtl()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Rewrites every temperature label from the stored currently and today snapshots in the new
     * unit, then rebuilds both lists so the chart and bars convert too. It also fills the min, max
     * and unit-letter labels that updateUI does not write, and copies the min and max into the top
     * labels with a degree sign.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();

        if (isFahrenheit()) {
            feelsLikeText.setText("" + Math.round(currently.getApparentTemperature()));
            dewPointText.setText("" + Math.round(currently.getDewPoint()));
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            minTemperatureText.setText("" + Math.round(today.getTemperatureMin()));
            maxTemperatureText.setText("" + Math.round(today.getTemperatureMax()));
            temperatureTypeText.setText("F");
            tempUnitSymbolText.setText("°" + getContext().getString(R.string.F));
            minTempTopText.setText(minTemperatureText.getText() + "°");
            maxTempTopText.setText(maxTemperatureText.getText() + "°");

        } else {
            feelsLikeText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
            dewPointText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));
            minTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
            maxTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
            temperatureTypeText.setText("C");
            tempUnitSymbolText.setText("°" + getContext().getString(R.string.C));
            minTempTopText.setText(minTemperatureText.getText() + "°");
            maxTempTopText.setText(maxTemperatureText.getText() + "°");
            // In Celsius a single-digit positive temperature gets a leading zero, so 7 shows as
            // 07. Zero, 10 and above, and negatives are unchanged, and the Fahrenheit branch never
            // pads.
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }

        }
        updateHourlyList();
        updateDailyList();

    }

    /**
     * Redraws only precipitation and wind in the newly chosen units, using the same preference
     * codes and defaults as updateUI.
     */
    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        int currentPrecipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);
        if (currentPrecipitationUnit == 0) {
            DecimalFormat df2 = new DecimalFormat("#.######");
            precipitationText.setText(String.valueOf(df2.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str)));
        } else {
            precipitationText.setText(currently.getPrecipIntensity() + getContext().getString(R.string.inch_str));
        }
        int currentUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);
        if (currentUnit == 0) {
            windSpeedText.setText(Math.round(WeatherUtils.milesToKilometers(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
            windSpeedTopText.setText(Math.round(WeatherUtils.milesToKilometers(currently.getWindSpeed())) + " " + getContext().getString(R.string.distance_km));
        } else if (currentUnit == 1) {
            windSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
            windSpeedTopText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
        } else {
            windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
            windSpeedTopText.setText(String.valueOf(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed()))) + " " + getContext().getString(R.string.distance_mpers));
        }
    }

    /**
     * Reformats sunrise, sunset, the top clock and the hourly list after the 12/24-hour setting
     * changes. timezone is null until updateUI has run, so nothing happens before data arrives.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timezone != null) {
            if (!isTimeFormat12H()) {
                sunriseText.setText(DateTimeHelper.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "HH:mm"));
                sunsetText.setText(DateTimeHelper.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateTimeHelper.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffset, "hh:mm a"));
                sunsetText.setText(DateTimeHelper.formatDateTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffset, "hh:mm a"));
            }


            updateCurrentTime();
            updateHourlyList();
        }
    }


    /**
     * Closes the progress dialog and the spinner. For weather requests it also ends the activity's
     * loading state, switches to the default background for every status code except -101, and
     * shows the message when it is not empty.
     */
    @Override
    public void onError(RequestType requestType, int statusCode, String message) {
        WeatherUtils.dismissProgress();
        swipeRefreshLayout.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setRequesting(false);
            mainActivity.setLoadingDone(true);

            if (statusCode != -101) {

                mainActivity.setBackgroundRes(R.drawable.bg1);
            }
            swipeRefreshLayout.setRefreshing(false);
            if (!message.isEmpty()) {
                showToast(message);
            }
        }
        super.onError(requestType, statusCode, message);
    }

    /**
     * Failure reported by Volley: the base class handles the error first, then the default
     * background is shown and the spinner stops.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setBackgroundRes(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Opens the detail pages. The two "more" buttons pass the full hourly or daily list with the
     * timezone, offset and address name, locking the navigation drawer closed first; they do
     * nothing while the list is empty. Both radar views open the radar page when the host is a
     * MainActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreHour:
                if (hourlyData.size() == 0) {
                    return;
                }
                mainActivity.hourlyFragment = new HourlyForecastFragment();
                Bundle dataHour = new Bundle();
                // An ArrayList is Serializable, so the list goes into the bundle under these keys
                // for the detail page to read.
                dataHour.putSerializable("KEY_HOURLY", hourlyData);
                dataHour.putString("KEY_TIMEZONE", timezone);
                dataHour.putInt("KEY_OFFSET", timeOffset);
                dataHour.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyFragment.setArguments(dataHour);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyFragment, true);
                break;
            case R.id.llMoreDay:
                if (dailyData.size() == 0) {
                    return;
                }
                mainActivity.dayFragment = new DayForecastFragment();
                Bundle dataDay = new Bundle();
                dataDay.putSerializable("KEY_DAY", dailyData);
                dataDay.putString("KEY_TIMEZONE", timezone);
                dataDay.putInt("KEY_OFFSET", timeOffset);
                dataDay.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dayFragment.setArguments(dataDay);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dayFragment, true);
                break;
            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarPage();
                }
                break;
            case R.id.btn_radar_address:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarPage();
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Taps on list cells open the same detail pages as the "more" buttons, but without the
     * empty-list check. isDown is not used.
     */
    @Override
    public void handleClick(View view, boolean isDown) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.dayFragment = new DayForecastFragment();
                Bundle dataDay = new Bundle();
                dataDay.putSerializable("KEY_DAY", dailyData);
                dataDay.putString("KEY_TIMEZONE", timezone);
                dataDay.putInt("KEY_OFFSET", timeOffset);
                dataDay.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dayFragment.setArguments(dataDay);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dayFragment, true);
                break;
            case R.id.ll_hour:
                mainActivity.hourlyFragment = new HourlyForecastFragment();
                Bundle dataHour = new Bundle();
                dataHour.putSerializable("KEY_HOURLY", hourlyData);
                dataHour.putString("KEY_TIMEZONE", timezone);
                dataHour.putInt("KEY_OFFSET", timeOffset);
                dataHour.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyFragment.setArguments(dataHour);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyFragment, true);
                break;
            default:
                break;
        }
    }

    /**
     * A tap on a day row opens the hourly page for that day, identified by the time of the daily
     * entry at the tapped position. It does nothing before data arrives, and any exception, such
     * as a position beyond the list, is logged.
     */
    @Override
    public void onItemClick(View view, int pos, boolean isDown) {
        switch (view.getId()) {
            case R.id.rl_day_of_week:
                try {

                    if (weatherEntity != null) {
                        String addressFormatted = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        long time = weatherEntity.getDaily().getData().get(pos).getTime();
                        mainActivity.hourlyWeatherFragment = HourlyWeatherFragment.newInstance(addressFormatted, timezone, latitude, longitude, time);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyWeatherFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }

    /**
     * Touching a day or hour cell stops the activity's pager from claiming the gesture, so a
     * horizontal swipe scrolls the strip instead of changing page.
     */
    @Override
    public void onTouchDown(View view, int action) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.getPagerView().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getPagerView().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }
    }

    /**
     * Destroys the radar view only if a load was started or finished, then clears both flags.
     * Exceptions are printed so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (radarWebView != null && (radarLoading || pageLoaded)) {
                radarWebView.stopLoading();
                radarWebView.clearCache(true);
                radarWebView.destroy();
            }
            destroyed = true;
            // Reset state variables
            radarLoading = false;
            pageLoaded = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Shows the device's current time shifted by timeOffset, not the observation time. In 12-hour
     * mode the marker is formatted on its own, stripped of periods and upper-cased, giving for
     * example "10:05 PM". Any failure leaves the previous text.
     */
    public void updateCurrentTime() {
        try {
            if (!isTimeFormat12H()) {
                String timeStr = DateTimeHelper.formatCurrentTime(timeOffset, "HH:mm");
                currentTimeTopText.setText(timeStr);
            } else {
                String currentAM_PM = DateTimeHelper.formatCurrentTime(timeOffset, "a").replaceAll("\\.", "");
                String timeStr = DateTimeHelper.formatCurrentTime(timeOffset, "hh:mm") + " " + currentAM_PM.toUpperCase();
                currentTimeTopText.setText(timeStr);
            }
        } catch (Exception e) {

        }


    }

    /**
     * Reapplies the background for the last known conditions icon. It does nothing when
     * mainActivity is null or no icon is known yet.
     */
    public void updateWeatherBackground() {
        if(mainActivity!=null && currently!=null && currently.getIcon()!=null) {
            mainActivity.setBackgroundRes(WeatherUtils.getBackgroundRes(currently.getIcon()));
        }
    }

    /**
     * Set when the radar is torn down on leaving the page. The next time the page becomes visible
     * it triggers a single reload.
     */
    boolean pendingRadarLoad = false;

    /**
     * Frees radar resources while the page is off screen and rebuilds them when it returns.
     * Leaving a page whose shouldLoad is false destroys a loading or loaded radar view and marks a
     * reload as pending. Returning with a reload pending calls showRadarMap if nothing is loaded.
     * Pages with shouldLoad true keep their radar, and API 19 pages do nothing here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!noMapSupport) {
            if (isVisibleToUser) {
                try {
                    if (pendingRadarLoad) {
                        pendingRadarLoad = false;
                        if (!pageLoaded) {
                            try {
                                showRadarMap();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (!shouldLoad) {
                    try {
                        if (radarWebView != null && (radarLoading || pageLoaded)) {
                            // Stop current loading
                            if (radarLoading) {
                                // Only a load in progress needs stopping; a finished page goes
                                // straight to cleanup.
                                radarWebView.stopLoading();
                            }
                            // Clear all state
                            radarWebView.clearFormData();
                            radarWebView.clearHistory();
                            radarWebView.clearCache(true);
                            radarWebView.removeAllViews();
                            radarWebView.destroyDrawingCache();
                            radarWebView.destroy();

                            // The flags are cleared after destroy, so showRadarMap is not blocked
                            // by pageLoaded when the page is shown again.
                            pendingRadarLoad = true;
                            radarLoading = false;
                            pageLoaded = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }


}
