/*
 * Draws a home screen weather widget and handles its button taps. onUpdate loads the user's unit
 * and clock settings into fields, then calls updateWidget for each widget id. updateWidget selects
 * an address through WidgetAddressSelector, reads cached weather, and fills RemoteViews with the
 * current conditions, the matching hourly entry or placeholders, starting WidgetTransService when
 * data is missing or old. Next, previous and refresh taps come back to onReceive as broadcasts
 * carrying a WIDGET_ACTION extra and the widget id; they update WidgetStateStore and redraw all
 * widgets.
 */
package com.ralretra.forecastpro.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.activities.SettingActivity;
import com.ralretra.forecastpro.utils.DateTimeHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.weather.DataHour;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.service.WidgetTransService;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Home screen widget using the view_widget_trans layout.
 */
public class WidgetProviderTrans extends AppWidgetProvider {

    /**
     * Read by updateWidget and buildEmptyViews; loadPreferences overwrites them, so onUpdate calls
     * it before drawing anything.
     */
    private String temperatureUnit = "C", timeFormat = "12h", distanceUnit = "Kmh";
    /**
     * Created on first use in updateWidget or onReceive and reused while this provider instance
     * lives.
     */
    private WidgetAddressSelector addressSelector;

    private int addressCount = 0;
    
    /**
     * Builds a complete RemoteViews for one widget; every branch ends in the single
     * updateAppWidget call at the bottom, so an exception before it means no update is sent for
     * this widget.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if(addressSelector == null)
            addressSelector = new WidgetAddressSelector();

        // Position 0 is the current place when it is on, else the first saved place. Selecting an
        // address also writes that address id and position into the stored widget state.
        Address address = addressSelector.selectAddress(context, 0, appWidgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_trans);
        if(address == null) {
            // No address available: show the empty layout
            remoteViews = buildEmptyViews(context, appWidgetId);
        } else {
            String addressId = WeatherUtils.joinWithComma(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());

            boolean refreshRequested = false;
            WeatherEntity weatherEntity = addressSelector.getWeatherEntity(context,
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());

            String dateTimeStr = DateTimeHelper.formatCurrentDate(context, "EEE") +
                    " " +
                    DateTimeHelper.formatShortDate(context);

            // Device offset in milliseconds: the raw zone offset, plus the DST savings when now
            // falls in daylight time, e.g. a raw 3,600,000 plus 3,600,000 gives 7,200,000.
            int offSet = TimeZone.getDefault().getRawOffset();
            if(TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                offSet += TimeZone.getDefault().getDSTSavings();
            }
            String timeStr = DateTimeHelper.formatCurrentTime(offSet, "HH:mm");
            // The clock uses the 12-hour form only when timeFormat is exactly "12h"; any other
            // value gives 24-hour time.
            remoteViews.setTextViewText(R.id.tv_date_time, timeFormat.equals("12h") ? DateTimeHelper.formatCurrentTime(offSet, "hh:mm a") : timeStr);
            remoteViews.setTextViewText(R.id.tv_day_widget, dateTimeStr);
            remoteViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

            if(weatherEntity != null) {
                int offsetTz = 0;
                // The cached offset is in hours and is scaled to milliseconds, e.g. "5.5" gives
                // 19,800,000; a value that fails to parse leaves 0 and is logged.
                try { offsetTz = (int)(Float.parseFloat(weatherEntity.getOffset()) * 60f * 60f * 1000f); } catch (Exception e) { DebugLog.loge(e); }
                // After this check offsetTz always equals the device offset, so every time below
                // is formatted in the device's zone.
                if(offsetTz != offSet)
                    offsetTz = offSet;
                String timeStr1 = DateTimeHelper.formatCurrentTime(offsetTz, "HH:mm");
                if (timeFormat.equals("12h")) {
                    timeStr1 = DateTimeHelper.formatCurrentTime(offsetTz, "hh:mm a");
                }
                // The pattern is precise to the hour, so the current block is used whenever it was
                // stamped in the same hour as now: data at 14:05 and a clock at 14:55 give the
                // same key.
                String currentMinuteDay = DateTimeHelper.formatCurrentTime(offsetTz, "yyMMddHH");
                // The data time is in seconds and is scaled to milliseconds before formatting.
                String currentMinuteDayData = DateTimeHelper.formatDateTime(weatherEntity.getCurrently().getTime() * 1000L, offsetTz, "yyMMddHH");
                if (currentMinuteDayData != null && currentMinuteDay.equals(currentMinuteDayData)) {
                    String addressName = address.getFormatted_address();
                    remoteViews.setTextViewText(R.id.tv_address_widget, addressName);
                    remoteViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getMinIconRes(weatherEntity.getCurrently().getIcon()));

                    if (temperatureUnit.equals("C")) {
                        // The cached temperature is rounded before the Celsius conversion and the
                        // result rounded again, so 71.6 is converted as 72.
                        remoteViews.setTextViewText(R.id.tv_temperature_widget,
                                "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                        remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                    }

                    remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                } else {
                    // Otherwise look for the hourly entry stamped in the current hour; null
                    // entries are skipped.
                    List<DataHour> dataHours = weatherEntity.getHourly().getData();
                    boolean isDataHourAvailable = false;
                    DataHour currentDataHour = null;
                    for (int i = 0; i < dataHours.size(); i++) {
                        currentDataHour = dataHours.get(i);
                        if (currentDataHour != null) {
                            String currentTimeByHour = DateTimeHelper.formatDateTime(currentDataHour.getTime() * 1000L, offsetTz, "yyMMddHH");
                            if (currentMinuteDay.equals(currentTimeByHour)) {
                                isDataHourAvailable = true;
                                break;
                            }
                        }
                    }

                    // When no hourly entry matches, the weather fields stay unset in this fresh
                    // RemoteViews and no refresh is requested.
                    if (isDataHourAvailable) {
                        String addressName = address.getFormatted_address();
                        remoteViews.setTextViewText(R.id.tv_address_widget, addressName);
                        remoteViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getLocalizedSummary(currentDataHour.getSummary(), context));
                        remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getMinIconRes(currentDataHour.getIcon()));

                        if (temperatureUnit.equals("C")) {
                            remoteViews.setTextViewText(R.id.tv_temperature_widget,
                                    "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(currentDataHour.getTemperature()))));
                            remoteViews.setTextViewText(R.id.tv_temperature_type, "O C");
                        } else {
                            remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(currentDataHour.getTemperature()));
                            remoteViews.setTextViewText(R.id.tv_temperature_type, "O F");
                        }

                        remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);

                        // Data last updated 30 minutes (1,800,000 ms) or more ago starts a
                        // background refresh while the hourly entry stays on screen.
                        if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= (1000 * 60 * 30)) {
                            requestRefresh(context, address);
                        }
                    }
                }
            } else {
                {
                    // Without cached weather a refresh is requested at most once per address while
                    // its id is listed as refreshing. refreshRequested forces the spinner on below.
                    if (!WidgetStateStore.refreshingAddressIds.contains(addressId)) {
                        requestRefresh(context, address);
                        refreshRequested = true;
                    }

                    remoteViews.setTextViewText(R.id.tv_address_widget, "--");
                    remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
                    remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getMinIconRes(""));
                    remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getWidgetBackgroundRes(""));
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "");
                    remoteViews.setTextViewText(R.id.tv_temperature_type, "");

                }
            }

            // Each tap target gets its own broadcast whose action includes the widget id; see
            // createWidgetIntent.
            PendingIntent nextPendingIntent = createWidgetIntent(context, appWidgetId, WIDGET_NEXT);
            PendingIntent previousPendingIntent = createWidgetIntent(context, appWidgetId, WIDGET_PREVIOUS);
            PendingIntent refreshPendingIntent = createWidgetIntent(context, appWidgetId, WIDGET_REFRESH);

            remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

            DebugLog.loge("isWidgetRefreshing: " + WidgetStateStore.isWidgetRefreshing(appWidgetId));

            // The spinner replaces the refresh icon while WidgetStateStore holds a non-empty id
            // for this widget, which onReceive sets when refresh is tapped.
            if (WidgetStateStore.isWidgetRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // A refresh started during this pass shows the spinner even when the store has no mark
            // for the widget.
            if (refreshRequested) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent settingIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps each widget's PendingIntent distinct, since
            // all of them are made with request code 0 and FLAG_UPDATE_CURRENT.
            settingIntent.setAction(String.valueOf(appWidgetId));
            settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            int intentFlag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            settingIntent.setFlags(intentFlag);

            PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ll_widget, settingPendingIntent);
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Each setting is stored as a string; only "true", in any letter case, selects 12-hour time,
     * Fahrenheit or Kmh, and anything else, null included, selects 24-hour time, Celsius or Mph.
     */
    public void loadPreferences(Context context) {
        if(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)))
            timeFormat = "12h";
        else timeFormat = "24h";
        if(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)))
            temperatureUnit = "F";
        else temperatureUnit = "C";
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context)))
            distanceUnit = "Kmh";
        else distanceUnit = "Mph";
    }

    /**
     * Layout shown when no address is available; a tap anywhere on it opens SettingActivity with
     * the widget id as an extra and as the action.
     */
    public RemoteViews buildEmptyViews(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        remoteViews.setTextViewText(R.id.tv_day_widget_empty, DateTimeHelper.formatCurrentDate(context, "EEE") +
                " " +
                DateTimeHelper.formatShortDate(context));
        if (timeFormat.equals("12h"))
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        else
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));

        Intent i = new Intent(context, SettingActivity.class);
        i.setAction(String.valueOf(widgetId));
        i.putExtra("appWidgetId", widgetId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);

        return remoteViews;
    }

    /**
     * Builds a broadcast back to this provider class carrying the widget id and the action name as
     * extras.
     */
    private PendingIntent createWidgetIntent(Context context, int widgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra(WIDGET_ACTION, action);
        // PendingIntents match on action and not on extras, so without the id in the action the
        // buttons of every widget would share one intent and FLAG_UPDATE_CURRENT would overwrite
        // its extras with the last widget's id.
        intent.setAction(action + widgetId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts WidgetTransService with the refresh marker and the address whose weather should be
     * fetched.
     */
    public void requestRefresh(Context context, Address address) {
        Intent intent = new Intent(context, WidgetTransService.class);
        intent.putExtra(WIDGET_REFRESH, WIDGET_REFRESH);
        intent.putExtra("ADDRESS_ENTITY", address);

        context.startService(intent);
    }

    /**
     * Runs when the first widget of this kind is placed; a failure to start the service is logged
     * and ignored.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            context.startService(new Intent(context, WidgetTransService.class));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Runs when the last widget is removed: the stored per-widget state and the in-memory maps are
     * cleared, and the service is stopped if it is running.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            WidgetStateStore.clearState(context);
            if(WeatherUtils.isServiceRunning(context, WidgetTransService.class)) {
                context.stopService(new Intent(context, WidgetTransService.class));
            }
        }catch(Exception e) {
            DebugLog.loge(e);
        }
        super.onDisabled(context);
    }

    /**
     * Settings are loaded once before the loop because updateWidget reads them from fields.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        List<Address> addressList = LocalDataStore.getAddressList(context);
        addressCount = addressList.size();

        loadPreferences(context);

        for(int appWidgetId : appWidgetIds) {
            try {
                // A failure on one widget is logged so the remaining ids still update.
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) { DebugLog.loge(e); }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private static final String WIDGET_ACTION = "com.ralretra.forecastproWIDGET_ACTION";
    private static final String WIDGET_NEXT = "WIDGET_NEXT";
    private static final String WIDGET_PREVIOUS = "WIDGET_PREVIOUS";
    public static final String WIDGET_REFRESH = "WIDGET_REFRESH";

    /**
     * The superclass call dispatches the standard widget broadcasts such as updates to onUpdate;
     * custom taps are recognized only by a non-empty WIDGET_ACTION extra, and a missing widget id
     * stays -1.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if(intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();

            String action = "";
            int appWidgetId = -1;

            if(extras.containsKey(WIDGET_ACTION)) {
                action = extras.getString(WIDGET_ACTION, "");
            }
            if(extras.containsKey("appWidgetId")) {
                appWidgetId = extras.getInt("appWidgetId", 0);
            }

            if(!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);

                if(addressSelector == null)
                    addressSelector = new WidgetAddressSelector();

                if (action.equals(WIDGET_NEXT)) {
                    addressSelector.nextAddress(context, appWidgetId);
                }

                if (action.equals(WIDGET_PREVIOUS)) {
                    addressSelector.previousAddress(context, appWidgetId);
                }

                // The address id is taken off the in-progress list so updateWidget may request it
                // again, the widget is marked so its spinner shows on the redraw, and then the
                // fetch is started for the matching address.
                if (action.equals(WIDGET_REFRESH)) {
                    String widgetAddressId = WidgetStateStore.getWidgetAddressId(context, appWidgetId);
                    if (WidgetStateStore.refreshingAddressIds.contains(widgetAddressId)) {
                        WidgetStateStore.refreshingAddressIds.remove(widgetAddressId);
                    }

                    WidgetStateStore.setWidgetAddressId(appWidgetId, widgetAddressId);
                    WeatherUtils.refreshAllWidgets(context);

                    // The stored id is looked up in the current address list; when nothing
                    // matches, no fetch is started.
                    Address address = findAddressByCoordinates(context, widgetAddressId);
                    if(address != null) {
                        requestRefresh(context, address);
                    }
                }
            }
        }
    }

    /**
     * Parses a "lat,lng" id and returns the first address whose coordinates are exactly equal, or
     * null. An id that does not parse as two numbers is logged and gives null; an entry whose
     * geometry cannot be read is skipped silently.
     */
    public Address findAddressByCoordinates(Context context, String coordinates) {
        Address address = null;
        try {
            List<Address> addressList = LocalDataStore.getAddressList(context);
            String[] latLng = coordinates.split("\\,");
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);
            for (int k = 0; k < addressList.size(); k++) {
                try {
                    double lat1 = addressList.get(k).getGeometry().getLocation().getLat();
                    double lng1 = addressList.get(k).getGeometry().getLocation().getLng();
                    if (lat1 == lat && lng1 == lng) {
                        address = addressList.get(k);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) { DebugLog.loge(e); }
        return address;
    }
}
