/*
 * Renders a home-screen weather widget on a transparent layout for one saved or current place and
 * handles its button broadcasts. On each update it loads display preferences, picks the place
 * through WidgetAddressSelector and reads cached weather for its coordinates. It fills the time,
 * date, summary, icon and temperature from the current hour's data. It starts WidgetService to
 * fetch data when none is cached or the cache is at least 30 minutes old. WidgetStateStore, shared
 * with other widget code, holds the per-widget address and the set of coordinate keys being
 * refreshed, and it drives whether the refresh spinner or the refresh button shows.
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
import com.ralretra.forecastpro.service.WidgetService;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NewWidgetProviderTrans extends AppWidgetProvider {

    /**
     * Created lazily by both updateWidget and onReceive, so whichever runs first on this provider
     * instance builds it.
     */
    private WidgetAddressSelector pager;
    /**
     * Display settings read by updateWidget and buildEmptyViews; they keep these defaults until
     * loadPreferences runs.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    private String speedUnit = "Kmh";

    private int addressCount = 0;

    /**
     * Each preference is stored as a string and read with Boolean.parseBoolean, which gives false
     * for null or any text other than "true" in any case, so a missing key yields 24h time,
     * Celsius and Mph.
     */
    public void loadPreferences(Context context) {
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",
                context))) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",
                context))) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context))) {
            speedUnit = "Kmh";
        } else {
            speedUnit = "Mph";
        }

    }

    public void updateWidget(Context context, AppWidgetManager widgetManager,
            int widgetId) {

        // Kept on the provider instance; a fresh instance starts with null and builds a new
        // selector here.
        if (pager == null) {
            pager = new WidgetAddressSelector();
        }

        // Index 0 is the current place when that option is on, else the first saved place.
        Address address = pager.selectAddress(context, 0, widgetId);

        // Starts from the full layout; when there is no address this whole object is replaced by
        // the empty-state layout from buildEmptyViews.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_new_trans);

        if (address == null) {
            views = buildEmptyViews(context, widgetId);
        } else {
            boolean refreshingData = false;

            // The coordinates joined with a comma are the key checked against
            // WidgetStateStore.refreshingAddressIds below.
            String addressStr = WeatherUtils.joinWithComma(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            WeatherEntity entity = pager.getWeatherEntity(context,
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            // Abbreviated weekday followed by the short date.
            String currentDate = DateTimeHelper.formatCurrentDate(context, "EEE")
                    + " " + DateTimeHelper.formatShortDate(context);

            // Device offset in milliseconds: raw zone offset plus DST savings while DST applies,
            // e.g. 3,600,000 raw plus 3,600,000 DST gives 7,200,000.
            int timezone = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timezone += TimeZone.getDefault().getDSTSavings();
            }

            // Clock text from the device offset; it is recomputed below when cached weather
            // exists.
            String timeString24h = DateTimeHelper.formatCurrentTime(timezone, "HH:mm");
            if (timeFormat.equals("12h")) {
                timeString24h = DateTimeHelper.formatCurrentTime(timezone, "hh:mm a");
            }

            views.setTextViewText(R.id.tv_date_time, timeString24h);

            views.setTextViewText(R.id.tv_day_widget, currentDate);

            views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

            if (entity != null) {
                int offset;
                try {
                    // The entity's offset is in hours as text, e.g. "5.5" gives 5.5 × 3600 × 1000
                    // = 19,800,000 ms; unparsable text falls back to 0.
                    offset = (int) (Float.parseFloat(entity.getOffset()) * 60.0F * 60.0F * 1000.0F);
                } catch (Exception e) {
                    DebugLog.loge(e);
                    offset = 0;
                }

                // Whenever the entity's offset differs from the device offset, the device offset
                // is used, so every time key below is built in the device's zone.
                if (offset != timezone) {
                    offset = timezone;
                }

                timeString24h = DateTimeHelper.formatCurrentTime(offset, "HH:mm");
                if (timeFormat.equals("12h")) {
                    timeString24h = DateTimeHelper.formatCurrentTime(offset, "hh:mm a");
                }

                // Hour key for now, e.g. "yyMMddHH"; it is compared with the hour key of the
                // cached current reading.
                String holder_timeString = DateTimeHelper.formatCurrentTime(offset,
                        "yyMMddHH");

                String timeString = DateTimeHelper.formatDateTime(
                        entity.getCurrently().getTime() * 1000L,
                        offset, "yyMMddHH");

                // If the current reading belongs to another hour, for example fetched at hour 13
                // while it is now hour 14, the hourly list is scanned for the entry whose hour key
                // equals now.
                if (timeString == null || !holder_timeString.equals(timeString)) {

                    List<DataHour> dataHourlys = entity.getHourly().getData();

                    boolean data_available = false;
                    DataHour currentHourly = null;
                    // Stops at the first matching hour; without a match data_available stays false
                    // and the summary, icon and temperature are not set in this pass.
                    for (int i = 0; i < dataHourlys.size(); i++) {
                        currentHourly = dataHourlys.get(i);
                        if (currentHourly != null
                                && holder_timeString.equals(DateTimeHelper.formatDateTime(
                                        currentHourly.getTime() * 1000L,
                                        offset, "yyMMddHH"))) {
                            data_available = true;
                            break;
                        }
                    }
                    if (data_available) {
                        views.setTextViewText(R.id.tv_address_widget,
                                address.getFormatted_address());

                        views.setTextViewText(R.id.tv_summary_widget,
                                WeatherUtils.getLocalizedSummary(currentHourly
                                        .getSummary(), context));

                        views.setImageViewResource(R.id.iv_weather_status_widget,
                                WeatherUtils.getMinIconRes(
                                        currentHourly.getIcon()));

                        if (temperatureUnit.equals("C")) {
                            // Stored temperatures are treated as Fahrenheit and rounded before and
                            // after conversion, e.g. 68.4 becomes 68, then 20.0, then 20.
                            long _celcius = Math.round(WeatherUtils.fahrenheitToCelsius(
                                    Math.round(currentHourly
                                            .getTemperature())));
                            views.setTextViewText(R.id.tv_temperature_widget,
                                    "" + _celcius);
                            views.setTextViewText(R.id.tv_temperature_type, "O C");
                        } else {
                            views.setTextViewText(R.id.tv_temperature_widget,
                                    "" + Math.round(currentHourly
                                            .getTemperature()));
                            views.setTextViewText(R.id.tv_temperature_type, "O F");
                        }

                        //refresh weather service if not updated within 30 min
                        if (System.currentTimeMillis() - entity.getUpdatedTime() >= 1000 * 60 * 30) {
                            startRefreshService(context, address);
                        }
                    }
                } else {
                    // The current reading is from this hour, so it is shown directly instead of a
                    // list entry.
                    views.setTextViewText(R.id.tv_address_widget,
                            address.getFormatted_address());

                    views.setTextViewText(R.id.tv_summary_widget,
                            WeatherUtils.getLocalizedSummary(entity.getCurrently()
                                    .getSummary(), context));

                    views.setImageViewResource(R.id.iv_weather_status_widget,
                            WeatherUtils.getMinIconRes(
                                    entity.getCurrently().getIcon()));

                    if (temperatureUnit.equals("C")) {
                        long _celcius = Math.round(WeatherUtils.fahrenheitToCelsius(
                                Math.round(entity
                                        .getCurrently()
                                        .getTemperature())));
                        views.setTextViewText(R.id.tv_temperature_widget,
                                "" + _celcius);
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget,
                                "" + Math.round(entity.getCurrently()
                                        .getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                }

            } else {
                // No cached weather: a fetch starts only if these coordinates are not already in
                // the refreshing set, and refreshingData then forces the spinner on below.
                if (!WidgetStateStore.refreshingAddressIds.contains(addressStr)) {
                    startRefreshService(context, address);
                    refreshingData = true;
                }

                views.setTextViewText(R.id.tv_address_widget,
                        "--");
                views.setTextViewText(R.id.tv_summary_widget,
                        "--");

                views.setImageViewResource(R.id.iv_weather_status_widget,
                        WeatherUtils.getMinIconRes(""));
                views.setTextViewText(R.id.tv_temperature_widget, "");
                views.setTextViewText(R.id.tv_temperature_type, "");
            }

            // Each action gets its own broadcast, routed back to this provider's onReceive.
            PendingIntent nextIntent = buildActionIntent(context, widgetId, "WIDGET_NEXT");
            PendingIntent previousIntent = buildActionIntent(context, widgetId, "WIDGET_PREVIOUS");
            PendingIntent refreshIntent = buildActionIntent(context, widgetId, "WIDGET_REFRESH");

            views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);

            // Next and previous stay hidden even though their click intents are attached.
            views.setViewVisibility(R.id.iv_next_widget, View.GONE);
            views.setViewVisibility(R.id.iv_previous_widget, View.GONE);

            DebugLog.loge("isWidgetRefreshing: " + WidgetStateStore.isWidgetRefreshing(widgetId));
            if (WidgetStateStore.isWidgetRefreshing(widgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Applied after the stored refresh state so a fetch started in this pass always shows
            // the spinner.
            if (refreshingData) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, SettingActivity.class);
            // A per-widget action keeps each widget's settings PendingIntent distinct even though
            // all use request code 0.
            intent.setAction(String.valueOf(widgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    );

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);

        }

        // Pushes either the filled layout or the empty-state layout to the widget.
        widgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Empty-state layout shown when no address can be chosen; it takes the time from the device
     * clock through UtilsLib rather than from an offset, and its tap opens SettingActivity with
     * the widget id.
     */
    public RemoteViews buildEmptyViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        views.setTextViewText(R.id.tv_day_widget_empty, DateTimeHelper.formatCurrentDate(context, "EEE")
                + " " + DateTimeHelper.formatShortDate(context));

        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));

        } else {
            views.setTextViewText(R.id.tv_time_widget_empty,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra("appWidgetId", widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);

        return views;
    }

    /**
     * The action is the action name plus the widget id, e.g. "WIDGET_REFRESH" and 7 give
     * "WIDGET_REFRESH7". Intents differing only in extras count as equal, so without this every
     * widget and action would share one PendingIntent and FLAG_UPDATE_CURRENT would overwrite its
     * extras.
     */
    private PendingIntent buildActionIntent(Context context, int widgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("com.ralretra.forecastproWIDGET_ACTION", action);
        intent.setAction(action + widgetId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Asks WidgetService to fetch weather for one address, which is passed whole as an extra along
     * with a refresh marker.
     */
    public void startRefreshService(Context context, Address address) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        context.startService(intent);
    }

    /**
     * Runs when the first widget of this provider is placed; any exception from starting the
     * service is swallowed so the callback completes.
     */
    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);

        try {
            Intent service = new Intent(context, WidgetService.class);
            context.startService(service);
        } catch (Exception e) {

        }
    }

    /**
     * Runs when the last widget of this provider is removed: shared widget state is cleared and
     * the service is stopped if it is running, with exceptions ignored.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            WidgetStateStore.clearState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetService.class)) {

                Intent service = new Intent(context, WidgetService.class);
                context.stopService(service);
            }

        } catch (Exception e) {

        }

        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager,
            int[] appWidgetId) {

        // loadPreferences must run before the loop because updateWidget reads the unit and
        // time-format fields.
        addressCount = LocalDataStore.getAddressList(context).size();

        loadPreferences(context);
        for (int i = 0; i < appWidgetId.length; i++) {
            // Each widget is updated in its own try so one failing widget does not keep the rest
            // from updating.
            try {
                updateWidget(context, widgetManager, appWidgetId[i]);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

        super.onUpdate(context, widgetManager, appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts to onUpdate, onEnabled
        // and onDisabled; the custom actions are handled after it.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String extra = "";
            // Stays -1 when the widget id extra is absent; getInt falls back to 0 only if the key
            // exists with a value that is not an int.
            int widgetId = -1;
            if (bundle.containsKey("com.ralretra.forecastproWIDGET_ACTION")) {
                extra = bundle.getString("com.ralretra.forecastproWIDGET_ACTION", "");
            }

            if (bundle.containsKey("appWidgetId")) {
                widgetId = bundle.getInt("appWidgetId", 0);
            }

            // Broadcasts without the custom action extra, such as the system update broadcast, end
            // here.
            if (!extra.isEmpty()) {
                DebugLog.loge("[" + widgetId + "]: " + extra);
                if (pager == null) {
                    pager = new WidgetAddressSelector();
                }

                if (extra.equals("WIDGET_NEXT")) {
                    pager.nextAddress(context, widgetId);
                }

                if (extra.equals("WIDGET_PREVIOUS")) {
                    pager.previousAddress(context, widgetId);
                }

                if (extra.equals("WIDGET_REFRESH")) {

                    // The widget's stored coordinate key is dropped from the refreshing set before
                    // all widgets are redrawn, and a fetch is started only if it matches a saved
                    // address.
                    String address = WidgetStateStore.getWidgetAddressId(context, widgetId);
                    if (WidgetStateStore.refreshingAddressIds.contains(address)) {
                        WidgetStateStore.refreshingAddressIds
                                .remove(address);
                    }

                    WidgetStateStore.setWidgetAddressId(widgetId, address);
                    WeatherUtils.refreshAllWidgets(context);
                    Address mAddress = findAddress(context, address);
                    if (mAddress != null) {
                        startRefreshService(context, mAddress);
                    }
                }
            }
        }
    }

    /**
     * Expects a "lat,lng" string, e.g. "10.5,20.25" gives lat 10.5 and lon 20.25, and returns the
     * first saved address whose coordinates are exactly equal as doubles. A null or malformed
     * string, or no match, returns null.
     */
    public Address findAddress(Context context, String mAddress) {
        Address addr = null;
        try {
            List<Address> addresses = LocalDataStore.getAddressList(context);

            String[] elements = mAddress.split("\\,");
            double lat = Double.parseDouble(elements[0]),
                    lon = Double.parseDouble(elements[1]);

            for (int i = 0; i < addresses.size(); i++) {
                // An entry missing its geometry or location is skipped rather than ending the
                // search.
                try {
                    if (addresses.get(i).getGeometry().getLocation().getLat() == lat
                            && addresses.get(i).getGeometry().getLocation()
                            .getLng() == lon) {
                        addr = addresses.get(i);
                        break;
                    }
                } catch (Exception e) {
                    continue;
                }
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return addr;
    }
}
