/*
 * Drives a two-page swipeable lock screen, hosted by a Service, that shows weather from a
 * WeatherEntity. Page 0 is a banner with a live clock, current conditions, an hourly strip, an
 * unlock bar and settings and camera buttons. Page 1 is a details page with extra readings, an
 * hourly list and a daily list. The constructor registers a minute-tick receiver and unit
 * listeners; the owner must call unregisterTimeReceiver, and destroyItem drops the unit listeners.
 * The settings dialog turns the lock-screen service and three daily notification alarms on or off
 * and saves each choice in preferences.
 */
package com.ralretra.forecastpro.lockscreen;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.weather.Currently;
import com.ralretra.forecastpro.models.weather.DataDay;
import com.ralretra.forecastpro.models.weather.DataHour;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.service.AlarmService;
import com.ralretra.forecastpro.service.ServiceLockScreen;
import com.ralretra.forecastpro.utils.DateTimeHelper;
import com.ralretra.forecastpro.utils.NotificationPermissionChecker;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.ClickActionHandler;
import com.ralretra.forecastpro.weather.TouchDownListener;
import com.ralretra.forecastpro.weather.UnlockActionHandler;
import com.ralretra.forecastpro.weather.UnlockBar;
import com.ralretra.forecastpro.weather.units.DistanceUnit;
import com.ralretra.forecastpro.weather.units.DistanceUnitListener;
import com.ralretra.forecastpro.weather.units.TemperatureUnit;
import com.ralretra.forecastpro.weather.units.TemperatureUnitListener;
import com.ralretra.forecastpro.weather.units.TimeFormat;
import com.ralretra.forecastpro.weather.units.TimeFormatListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * PagerAdapter whose page keys are the inflated views themselves. It also acts as the touch-down
 * listener for the hourly adapters it creates, so touches in those strips can claim the gesture
 * from the pager.
 */
public class LockScreenAdapter extends PagerAdapter implements
        TemperatureUnitListener, DistanceUnitListener, TimeFormatListener, TouchDownListener {

    /**
     * Clock views of the banner page, stored by bindBannerView so that updateTime can refresh them
     * on each tick. Both stay null until the banner page is bound.
     */
    private TextView timeHourView;
    private TextView timeTypeView;
    private Context context;
    private ScreenCallback callback;
    private WeatherEntity weather;
    private String locationName;
    private ClickActionHandler clickHandler;
    private UnlockActionHandler unlockHandler;
    private NotificationPermissionChecker notificationChecker;
    private ViewPager pager;
    /**
     * Offset in milliseconds passed to the hourly adapters and used to format sunrise and sunset
     * times.
     */
    private int timeOffsetMillis = 0;
    /**
     * Fires on ACTION_TIME_TICK, once a minute, and redraws the clock.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /**
     * A Service context is required, so the adapter lives outside any activity; the menu dialog
     * depends on this too.
     */
    public LockScreenAdapter(Service context, WeatherEntity weatherEntity,
                             String locationName, ClickActionHandler clickHandler, ScreenCallback callback,
                             UnlockActionHandler unlockHandler, NotificationPermissionChecker notificationChecker,
                             ViewPager viewPager) {
        this.context = context;
        this.weather = weatherEntity;
        this.clickHandler = clickHandler;
        this.callback = callback;
        this.unlockHandler = unlockHandler;
        this.locationName = locationName;

        // Each unit registry holds a reference to this adapter until destroyItem unregisters it.
        TemperatureUnit.register(this);
        DistanceUnit.register(this);
        TimeFormat.register(this);
        this.notificationChecker = notificationChecker;
        this.pager = viewPager;

        // ACTION_TIME_TICK can only be received by a receiver registered at runtime, so this
        // registration stays active until unregisterTimeReceiver is called.
        context.registerReceiver(timeTickReceiver, new IntentFilter(
                Intent.ACTION_TIME_TICK));

        if (weatherEntity != null) {
            try {
                // The offset string is read as hours and turned into milliseconds; for example
                // "5.5" gives 5.5 × 3,600,000 = 19,800,000. If parsing throws
                // NumberFormatException, the field keeps 0.
                timeOffsetMillis = (int) (Float.parseFloat(weatherEntity
                        .getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
        }

        // Device zone offset at this moment: the raw offset, plus the DST saving while daylight
        // time is in effect.
        int timeOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            timeOffset += TimeZone.getDefault().getDSTSavings();
        }

        // After this step the field always equals the device offset computed above, whatever the
        // weather entity reported.
        if (timeOffsetMillis != timeOffset) {
            timeOffsetMillis = timeOffset;
        }


    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver is not registered, for
     * example on a second call. The exception is logged and ignored, so calling this twice does no
     * harm.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    @Override
    public int getCount() {
        // Always exactly two pages: the banner at 0 and the details at 1.
        return 2;
    }

    @Override
    public void onTouchDown(View v, int position) {
        // Stops the pager from taking over the current gesture, so a horizontal swipe inside an
        // hourly list scrolls the list instead of flipping the page.
        pager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Any position other than 0 or 1 returns this bare view, which is never attached to the
        // container.
        View view = new View(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each page gets a fresh LockScreenViews holder, so the two pages never share view
        // references or a menu dialog.
        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                collection.addView(view, 0);
                bindBannerView(view, new LockScreenViews());
                break;

            case 1:
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                collection.addView(view, 1);
                bindDetailsView(view, new LockScreenViews());
                break;


        }

        return view;
    }

    private void bindDetailsView(View itemView, final LockScreenViews views) {
        // With no weather data, the details layout stays attached but unbound, and it keeps its
        // layout defaults.
        if (weather == null) {
            return;
        }

        // The flags are stored as strings; Boolean.parseBoolean gives true only for "true",
        // ignoring case. A missing or other value therefore means Celsius and 24-hour time.
        boolean fTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        boolean isForm12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

        views.topAdContainer = itemView.findViewById(R.id.ll_native_adview_lock_top);
        views.bottomAdContainer = itemView.findViewById(R.id.ll_native_adview_lock_botton);

        views.detailsTemperatureView = itemView.findViewById(R.id.tv_temperature_lock_details);
        views.detailsTemperatureTypeView = itemView.findViewById(R.id.tv_type_temperature_details);
        views.detailsMaxView = itemView.findViewById(R.id.tv_temperature_max_lock_details);
        views.detailsMinView = itemView.findViewById(R.id.tv_temperature_min_lock_details);
        views.detailsWindView = itemView.findViewById(R.id.tv_wind_details);
        views.detailsWindSpeedView = itemView.findViewById(R.id.tv_wind_speed_details);
        views.detailsSummaryView = itemView.findViewById(R.id.tv_summary_details);
        views.precipIconView = itemView.findViewById(R.id.iv_precip_type_lock_details);
        views.dailyList = itemView.findViewById(R.id.rv_day_lock_details);
        views.hourlyList = itemView.findViewById(R.id.rv_hour_lock_details);
        views.locationNameView = itemView.findViewById(R.id.tv_name_lock);
        views.humidityView = itemView.findViewById(R.id.tvHumidityLock);
        views.precipitationView = itemView.findViewById(R.id.tvPrecipitationLock);
        views.windChillView = itemView.findViewById(R.id.tvWindChillLock);
        views.sunriseView = itemView.findViewById(R.id.tvSunriseLock);
        views.dewPointView = itemView.findViewById(R.id.tvDewPointLock);
        views.cloudCoverView = itemView.findViewById(R.id.tvCloudCoverLock);
        views.pressureView = itemView.findViewById(R.id.tvPressureLock);
        views.sunsetView = itemView.findViewById(R.id.tvSunsetLock);
        views.weatherIconView = itemView.findViewById(R.id.iv_weather_details_lock);
        views.shareButton = itemView.findViewById(R.id.iv_share_details_lock);
        views.rateButton = itemView.findViewById(R.id.iv_rate_details_lock);

        Currently currently = weather.getCurrently();
        ArrayList<DataDay> dayForecasts = weather.getDaily().getData();
        ArrayList<DataHour> hourForecasts = weather.getHourly().getData();
        // The first daily entry is taken as today, for min and max temperature and for sunrise and
        // sunset.
        DataDay today = weather.getDaily().getData().get(0);
        String timezone = weather.getTimezone();


        views.locationNameView.setText(locationName);
        views.locationNameView.setSelected(true);

        views.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.handleClick(v, true);
            }
        });

        views.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.handleClick(v, true);
            }
        });

        // Cloud cover and humidity arrive as fractions, so 0.47 becomes "47 %".
        views.cloudCoverView.setText(Math.round(
                currently.getCloudCover() * 100) + " %");

        views.precipIconView.setImageResource(WeatherUtils
                .getMaxIconRes(currently.getIcon()));

        views.weatherIconView.setImageResource(WeatherUtils
                .getMaxIconRes(currently.getIcon()));

        views.humidityView.setText(Math.round(
                currently.getHumidity() * 100) + " %");

        // Pressure unit preference: 0 is mmHg, 1 (the default) is hPa shown rounded, 2 is atm, and
        // any other value is shown with the mbar label.
        int unit = PreferenceHelper.getIntSPR("key_pressure_unit", context, 1);
        if (unit == 0) {
            views.pressureView.setText(WeatherUtils.formatPressureMmHg(currently.getPressure()) + " " + context.getString(R.string.mmhg_str));
        } else if (unit == 1) {
            views.pressureView.setText(Math.round(currently.getPressure()) + " " + context.getString(R.string.hpa_str));
        } else if (unit == 2) {
            views.pressureView.setText(WeatherUtils.formatPressureAtm(currently.getPressure()) + " " + context.getString(R.string.atm_str));
        } else {
            views.pressureView.setText(WeatherUtils.formatPressureBar(currently.getPressure()) + " " + context.getString(R.string.mbar_str));
        }

        // Source temperatures are in Fahrenheit; they are converted only when the Celsius display
        // is chosen.
        views.dewPointView.setText(Math.round(fTemperature ? currently.getDewPoint() : WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) + "");

        views.detailsSummaryView.setText(WeatherUtils.getLocalizedSummary(currently
                .getSummary(), context));

        views.detailsWindView.setText(WeatherUtils.getWindDirectionName(
                currently.getWindBearing(), context));

        if (!isForm12h) {
            // Sunrise and sunset times are in seconds, so they are multiplied by 1000 into
            // milliseconds before formatting with the stored offset.
            views.sunriseView.setText(DateTimeHelper.formatDateTime(
                    weather.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffsetMillis, "HH:mm"));
            views.sunsetView.setText(DateTimeHelper.formatDateTime(
                    weather.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffsetMillis, "HH:mm"));
        } else {
            views.sunriseView.setText(DateTimeHelper.formatDateTime(
                    weather.getDaily().getData().get(0).getSunriseTime() * 1000, timeOffsetMillis, "hh:mm a"));
            views.sunsetView.setText(DateTimeHelper.formatDateTime(
                    weather.getDaily().getData().get(0).getSunsetTime() * 1000, timeOffsetMillis, "hh:mm a"));
        }


        // Wind speed arrives in miles per hour. Preference 0 (the default) converts it to km, 1
        // keeps miles, and any other value converts it to metres per second.
        int unitMiles = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
        if (unitMiles == 0) {
            views.detailsWindSpeedView.setText(Math.round(WeatherUtils.milesToKilometers(currently.getWindSpeed())) + " " +
                    context.getString(R.string.distance_km));
        } else if (unitMiles == 1) {
            views.detailsWindSpeedView.setText(Math.round(currently.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
        } else {
            views.detailsWindSpeedView.setText(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed())) + " " +
                    context.getString(R.string.distance_mpers));
        }


        if (PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0) == 0) {
            // Up to six decimals, with trailing zeros dropped: 0.01 in converts to 0.254 mm and
            // shows "0.254 mm".
            DecimalFormat df = new DecimalFormat("#.######");

            double precipRain = WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity());
            views.precipitationView.setText(df.format(precipRain) + " " +
                    context.getString(R.string.mm_str));
        } else {
            // Inches are shown with four fixed decimals and no space before the unit, so 0.01
            // shows as "0.0100" followed by the inch label. The decimal separator follows the
            // default locale.
            views.precipitationView.setText(String.format("%.4f", currently.getPrecipIntensity()) + context.getString(R.string.inch_str));
        }


        if (fTemperature) {
            views.windChillView.setText("" + Math.round(currently.getApparentTemperature()));
            views.detailsTemperatureTypeView.setText("f");
            views.detailsTemperatureView.setText("" + Math.round(currently.getTemperature()));
            views.detailsMinView.setText("" + Math.round(today.getTemperatureMin()));
            views.detailsMaxView.setText("" + Math.round(today.getTemperatureMax()));

        } else {
            views.windChillView.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));

            views.detailsTemperatureTypeView.setText("c");
            // Rounded Celsius values from 1 to 9 get a leading zero: 41 °F gives 5 °C and shows
            // "05". Zero, negatives and values of 10 or more are shown as they are.
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils
                    .fahrenheitToCelsius(currently.getTemperature())) > 0) {
                views.detailsTemperatureView.setText("0" + Math.round(WeatherUtils
                        .fahrenheitToCelsius(currently.getTemperature())));
            } else {
                views.detailsTemperatureView.setText("" + Math.round(WeatherUtils
                        .fahrenheitToCelsius(currently.getTemperature())));
            }

            views.detailsMinView.setText("" + Math.round(WeatherUtils
                    .fahrenheitToCelsius(today.getTemperatureMin())));
            views.detailsMaxView.setText("" + Math.round(WeatherUtils
                    .fahrenheitToCelsius(today.getTemperatureMax())));

        }

        // The null argument leaves that slot empty, and this adapter is passed as the touch-down
        // listener.
        HourlyAdapter hourlyAdapter = new HourlyAdapter(context, hourForecasts, timeOffsetMillis, fTemperature, isForm12h, null, this);
        RecyclerView.LayoutManager mLayoutManagerHour = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        views.hourlyList.setLayoutManager(mLayoutManagerHour);
        views.hourlyList.setItemAnimator(new DefaultItemAnimator());
        views.hourlyList.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();

        // Unlike the hourly list, the daily adapter gets the timezone string from the weather
        // entity instead of the millisecond offset.
        DayTemperatureAdapter dayTemperatureAdapter = new DayTemperatureAdapter(context, dayForecasts, timezone, fTemperature, null, null);
        RecyclerView.LayoutManager mLayoutManagerDay = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        views.dailyList.setLayoutManager(mLayoutManagerDay);
        views.dailyList.setItemAnimator(new DefaultItemAnimator());
        views.dailyList.setNestedScrollingEnabled(true);
        // Gives the vertical daily list a floor of 600 pixels, but only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            views.dailyList.setMinimumHeight(600);
        }
        views.dailyList.setAdapter(dayTemperatureAdapter);
        dayTemperatureAdapter.notifyDataSetChanged();
    }

    private void bindBannerView(View itemView, final LockScreenViews views) {
        // Every step runs inside one catch that swallows all exceptions. A failure partway through
        // leaves the rest of the banner unbound, with nothing logged.
        try {
            boolean fTemperate = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean isForm12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            views.leftAdContainer = itemView.findViewById(R.id.ll_native_lock_left);

            views.summaryView = itemView.findViewById(R.id.tv_summary_lock);
            views.temperatureTypeView = itemView.findViewById(R.id.tv_type_temperate_lock);
            views.timeHourView = itemView.findViewById(R.id.tv_time_hour_lock);
            views.timeTypeView = itemView.findViewById(R.id.tv_type_time_lock_home);
            views.dateView = itemView.findViewById(R.id.tv_time_day_lock);
            views.temperatureView = itemView.findViewById(R.id.tv_temperature_lock);
            views.maxTemperatureView = itemView.findViewById(R.id.tv_temperature_max_lock);
            views.minTemperatureView = itemView.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedView = itemView.findViewById(R.id.tv_wind_speed);
            views.thumbnailView = itemView.findViewById(R.id.iv_thumbnail_weather);
            views.weatherHourList = itemView.findViewById(R.id.rv_hour_weather);
            views.settingsButton = itemView.findViewById(R.id.iv_setting_lock);
            views.cameraButton = itemView.findViewById(R.id.iv_camera_lock);
            views.addressView = itemView.findViewById(R.id.tv_address_lock);
            views.unlockBar = itemView.findViewById(R.id.iv_unlock);
            // The clock views are published before the weather check, so the clock still ticks
            // when there is no weather data. It stays blank until the first tick or a time-format
            // change.
            timeHourView = views.timeHourView;
            timeTypeView = views.timeTypeView;

            // Puts the unlock bar back in its starting state each time the page is bound.
            views.unlockBar.reset();
            views.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (unlockHandler != null) {
                        unlockHandler.onUnlockRequested();
                    }
                }
            });

            // Returning false lets the unlock bar still handle the touch itself after the swipe
            // start has been reported.
            views.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    unlockHandler.onSwipeStart();
                    return false;
                }
            });

            // The click is reported to the handler first, and then the settings dialog opens.
            views.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.handleClick(v, true);
                    showMenuDialog(views, v);
                }
            });

            views.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.handleClick(v, true);
                }
            });

            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);

                views.unlockBar.setContentDescription("Gif");
                views.addressView.setText(locationName);
                views.dateView.setText(DateTimeHelper.formatShortDate(context));
                views.summaryView.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(),
                        context));
                views.thumbnailView.setImageResource(WeatherUtils.getMaxIconRes(currently.getIcon()));
                // Fills the clock immediately instead of waiting up to a minute for the next tick.
                updateTime();

                int unitMiles = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                if (unitMiles == 0) {
                    // In km mode the banner adds no space before the unit, and in miles mode it
                    // uses a fixed " mi/h" label instead of a string resource.
                    views.windSpeedView.setText(Math.round(WeatherUtils.milesToKilometers(currently.getWindSpeed())) +
                            context.getString(R.string.distance_km));
                } else if (unitMiles == 1) {
                    views.windSpeedView.setText(Math.round(currently.getWindSpeed()) + " mi/h");
                } else {
                    views.windSpeedView.setText(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed())) + " " +
                            context.getString(R.string.distance_mpers));
                }


                if (fTemperate) {
                    views.temperatureView.setText("" + Math.round(currently.getTemperature()));
                    views.maxTemperatureView.setText(context.getString(R.string.max_temperature) + Math.round(today.getTemperatureMax()));
                    views.minTemperatureView.setText(context.getString(R.string.min_temperature) + Math.round(today.getTemperatureMin()));
                    views.temperatureTypeView.setText("f");

                } else {
                    views.temperatureTypeView.setText("c");
                    // Same leading-zero rule as the details page: a rounded value from 1 to 9 °C
                    // gets a "0" prefix.
                    if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round
                            (WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                        views.temperatureView.setText("0" + Math.round(WeatherUtils
                                .fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        views.temperatureView.setText("" + (Math.round(WeatherUtils
                                .fahrenheitToCelsius(currently.getTemperature()))));
                    }


                    views.maxTemperatureView.setText(context.getString(R.string.max_temperature) + (Math.round(WeatherUtils
                            .fahrenheitToCelsius(today.getTemperatureMax()))));
                    views.minTemperatureView.setText(context.getString(R.string.min_temperature) + (Math.round(WeatherUtils
                            .fahrenheitToCelsius(today.getTemperatureMin()))));
                }


                ArrayList<DataHour> hourForecasts = weather.getHourly().getData();

                // Banner hourly strip, built the same way as the details hourly list and sharing
                // the same touch-down handling.
                HourlyAdapter hourlyAdapter = new HourlyAdapter(context, hourForecasts, timeOffsetMillis, fTemperate, isForm12h, null, this);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.weatherHourList.setLayoutManager(mLayoutManager);
                views.weatherHourList.setItemAnimator(new DefaultItemAnimator());
                views.weatherHourList.setAdapter(hourlyAdapter);
                hourlyAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }

    }

    private void showMenuDialog(final LockScreenViews views, View v) {
        // The dialog is built once per views holder and reused on later taps. Only the toggle
        // states and listeners below are set again on each show.
        if (views.menuDialog == null) {
            views.menuDialog = new Dialog(context);
            views.menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.dialog_rename, null);
            // A window feature must be requested before content is set, so this call has to stay
            // ahead of setContentView.
            views.menuDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A dialog created from a Service context has no activity window token. A system alert
            // window type lets it show over the lock screen.
            views.menuDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            views.menuDialog.setContentView(contentView);
            views.menuDialog.setCancelable(true);
            WeatherUtils.setViewPercentSize(context, contentView, 90, -1);
        }

        // The toggles and the Done text come from the dialog_rename layout inflated above.
        final ToggleButton toggleLock = views.menuDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton toggleNotif = views.menuDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView textView = views.menuDialog.findViewById(R.id.tvDoneLock);

        // The daily-notification flag is saved as the string "true" or "false", while the
        // lock-screen flag is saved as a boolean. Each read here matches the way its own value is
        // written below.
        toggleNotif.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        toggleLock.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // While notifications are disabled, the toggle ignores taps. The listener still checks
        // again, because the state can change between shows.
        if (notificationChecker.isNotificationEnabled()) {
            toggleNotif.setClickable(true);
        } else {
            toggleNotif.setClickable(false);
        }

        // On the first show, the saved states are applied before any listener exists, so restoring
        // them does not start or stop anything.
        toggleLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }

            }
        });

        // When notifications are enabled, the three alarms are set up or cancelled and the choice
        // is saved. Otherwise only a toast is shown and nothing is saved.
        toggleNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        scheduleDailyNotifications();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        cancelDailyNotifications();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

            }
        });

        // Done reports the click, closes the dialog and then asks for an unlock.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.handleClick(v, false);
                views.menuDialog.dismiss();
                // Sends the app's unlock broadcast so that its receivers can close the lock
                // screen.
                sendUnlockBroadcast();
            }
        });

        views.menuDialog.show();
    }

    /**
     * Both helpers address the same ServiceLockScreen component, so stop ends the service that
     * start launched.
     */
    private void startLockService() {
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    private void sendUnlockBroadcast() {
        Intent intent = new Intent("com.ralretra.forecastpro.unlock");
        context.sendBroadcast(intent);
    }


    /**
     * Removes the page and unregisters all three unit listeners. This runs for either page, so the
     * listeners are dropped as soon as one page is destroyed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);

        TemperatureUnit.unregister(this);
        DistanceUnit.unregister(this);
        TimeFormat.unregister(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    /**
     * Per-page holder. The banner bind fills only the banner fields and the details bind fills
     * only the details fields, so the rest stay null for that page.
     */
    private class LockScreenViews {
        TextView summaryView, temperatureTypeView, timeHourView,
                timeTypeView, dateView, temperatureView, minTemperatureView, maxTemperatureView,
                addressView, windSpeedView, detailsMinView, detailsMaxView,
                detailsTemperatureView, detailsTemperatureTypeView, detailsSummaryView, detailsWindView, detailsWindSpeedView,
                humidityView, precipitationView, windChillView, sunriseView, dewPointView, cloudCoverView, pressureView,
                sunsetView, locationNameView;

        ImageView thumbnailView, settingsButton, cameraButton, precipIconView, weatherIconView, shareButton, rateButton;
        UnlockBar unlockBar;
        RecyclerView weatherHourList, hourlyList, dailyList;
        LinearLayout leftAdContainer, topAdContainer, bottomAdContainer;
        /**
         * Created lazily by showMenuDialog and kept for later opens of the menu from this page.
         */
        private Dialog menuDialog;
    }

    /**
     * The request codes 111 to 113 must match those in cancelDailyNotifications, or those alarms
     * cannot be cancelled.
     */
    private void scheduleDailyNotifications() {
        scheduleAlarm(111, 6, 0, 0); // Morning at 6:00 AM
        scheduleAlarm(112, 12, 0, 0); // Afternoon at 12:00 PM
        scheduleAlarm(113, 18, 0, 0); // Evening at 6:00 PM
    }

    /**
     * Minutes and seconds are set, but milliseconds keep the current value. If the hour has
     * already passed today, the first trigger is the same time tomorrow. After that it repeats
     * every INTERVAL_DAY.
     */
    private void scheduleAlarm(int reqUser, int hours, int mint, int secod) {
        // The HOUR_OF_DAY extra tells AlarmService which of the three slots fired.
        Intent notificationIntent = new Intent(context, AlarmService.class);
        notificationIntent.putExtra("HOUR_OF_DAY", hours);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // scheduling again does not add a second alarm for the same slot.
        PendingIntent pendingIntent = PendingIntent.getService(context, reqUser, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, mint);
        calendar.set(Calendar.SECOND, secod);
        // At 13:30, for example, the 6:00 and 12:00 alarms move to tomorrow, while the 18:00 alarm
        // fires today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);


        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * AlarmManager.cancel matches alarms with Intent.filterEquals, which ignores extras. An intent
     * for the same component without the hour extra therefore matches the scheduled ones.
     */
    private void cancelDailyNotifications() {
        Intent notificationIntent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Each slot is matched through its own request code.
        alarmManager.cancel(PendingIntent.getService(context, 111, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 112, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 113, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Declares no methods. The instance passed to the constructor is only stored.
     */
    public interface ScreenCallback {
    }

    /**
     * Redraws the clock immediately when the 12/24-hour setting changes.
     */
    @Override
    public void onTimeFormatChanged() {
        updateTime();
    }

    public void updateTime() {
        // Skipped until bindBannerView has stored the clock views.
        if (timeHourView == null || timeTypeView == null) {
            return;
        }
        try {
            // The clock uses the device's current time and does not apply timeOffsetMillis.
            boolean isForm12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            if (!isForm12h) {
                timeHourView.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                timeTypeView.setText("");
            } else {
                // In 12-hour mode, 14:05 shows "02:05" in the hour view and the locale's PM marker
                // in the type view. In 24-hour mode the type view is cleared.
                timeHourView.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                timeTypeView.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
