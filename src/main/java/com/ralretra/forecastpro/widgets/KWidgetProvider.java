/*
 * Renders a home-screen weather widget for one saved place and handles its button presses.
 * onUpdate loads the unit and format preferences into fields, then calls updateWidget for each
 * widget id. updateWidget asks WidgetAddressSelector for the widget's address and cached weather,
 * fills a RemoteViews with current or same-hour conditions plus a six-slot hourly strip, attaches
 * button broadcasts that target this class, and pushes the views. onReceive turns those broadcasts
 * into next/previous selection changes or a forced refresh, which marks the widget in
 * WidgetStateStore, redraws all widgets and starts WidgetService with the matching Address.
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
import com.ralretra.forecastpro.models.weather.DataDay;
import com.ralretra.forecastpro.models.weather.DataHour;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.service.WidgetService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class KWidgetProvider extends AppWidgetProvider {
    /**
     * The defaults are Celsius and 12h until loadPreferences overwrites them. updateWidget,
     * buildEmptyViews and fillHourlyForecast all read these fields, so onUpdate loads preferences
     * before it renders anything.
     */
    private String temperatureUnit = "C";
    /**
     * Created lazily by both updateWidget and onReceive, so whichever entry point runs first has a
     * selector.
     */
    private WidgetAddressSelector dataManager;
    private String timeFormat = "12h";
    private String distanceUnit = "Kmh";

    private int addressCount = 0;

    /**
     * Builds the views for one widget id and always ends with updateAppWidget. A missing address
     * gives the empty layout; otherwise the full layout is filled from cached weather or from
     * placeholders.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (this.dataManager == null) {
            this.dataManager = new WidgetAddressSelector();
        }

        // Position 0: the current place when KEY_CURRENT_LOCATION is on, else the first saved place.
        Address addr = dataManager.selectAddress(context, 0, appWidgetId);
        RemoteViews rm = null;
        // With no address the full layout is not used, and buildEmptyViews supplies the views that
        // get pushed.
        if (addr == null) {
            //config nothing. Config empty
            rm = buildEmptyViews(context, appWidgetId);
        } else {
            boolean requestUpdate = false;
            rm = new RemoteViews(context.getPackageName(), R.layout.layout_kwidget);
            // This comma-joined coordinate key is checked against WidgetStateStore.refreshingAddressIds
            // further down; findAddressByKey splits keys on the same comma.
            String add = WeatherUtils.joinWithComma(addr.getGeometry().getLocation().getLat(), addr.getGeometry().getLocation().getLng());
            WeatherEntity entity = dataManager.getWeatherEntity(context, addr.getGeometry().getLocation().getLat(), addr.getGeometry().getLocation().getLng());
            String str_day = DateTimeHelper.formatCurrentDate(context, "EEE") + " " + DateTimeHelper.formatShortDate(context);

            // Device offset in milliseconds: the raw offset, plus DST savings while daylight time
            // is in effect, e.g. 3600000 + 3600000 = 7200000 for a UTC+1 zone in summer.
            int deviceOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                deviceOffset += TimeZone.getDefault().getDSTSavings();
            }

            // Header clock; the 12h setting replaces it with the "hh:mm a" form.
            String timeAdd = DateTimeHelper.formatCurrentTime(deviceOffset, "HH:mm");
            String timeformater = timeAdd;
            if (timeFormat.equals("12h")) {
                timeformater = DateTimeHelper.formatCurrentTime(deviceOffset, "hh:mm a");
            }
            rm.setTextViewText(R.id.tv_date_time, timeformater);
            rm.setTextViewText(R.id.tv_day_widget, str_day);
            rm.setTextViewText(R.id.tv_address_widget, addr.getFormatted_address());
            if (entity != null) {

                //update humidity
                rm.setTextViewText(R.id.hudimity, Math.round(entity.getCurrently().getHumidity() * 100) + "%");


                //detemine precipitation unit
                int precipitation_unit = PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0);
                // Preference 0 (also the default) means millimetres: the inch intensity is
                // converted and printed with up to six decimals and no trailing zeros, so 2.5
                // shows as "2.5 mm" and 3.0 as "3 mm".
                if (precipitation_unit == 0) {
                    //change to mm
                    DecimalFormat df = new DecimalFormat("#.######");
                    String precipitation_val = df.format(WeatherUtils.inchesToMillimeters(entity.getCurrently().getPrecipIntensity())) + " " + context.getString(R.string.mm_str);
                    rm.setTextViewText(R.id.precipitation, precipitation_val);
                } else {
                    // Any other preference value shows the raw intensity followed by the inch
                    // label with no space.
                    rm.setTextViewText(R.id.precipitation, entity.getCurrently().getPrecipIntensity() + context.getString(R.string.inch_str));
                }

                int addressTimezoneOffset;
                try {
                    // The entity offset is read as hours and scaled to milliseconds, e.g. "5.5"
                    // gives 19800000; unparsable text falls back to 0.
                    float temp = Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000;
                    addressTimezoneOffset = (int) temp;
                } catch (Exception e) {
                    DebugLog.loge(e);
                    addressTimezoneOffset = 0;
                }
                // the device offset is always used in the end
                if (addressTimezoneOffset != deviceOffset) {
                    addressTimezoneOffset = deviceOffset;
                }
                timeAdd = DateTimeHelper.formatCurrentTime(deviceOffset, "HH:mm");
                timeformater = timeAdd;


                if (timeFormat.equals("12h")) {
                    timeAdd = DateTimeHelper.formatCurrentTime(deviceOffset, "hh:mm a");
                    // The update time is formatted with the device offset and upper-cased so the
                    // day-period marker reads as AM or PM.
                    String timeUpdate = DateTimeHelper.formatDateTime(entity.getUpdatedTime(), deviceOffset, "hh:mm a");
                    rm.setTextViewText(R.id.updated_time, timeUpdate.toUpperCase());
                } else {
                    String timeUpdate = DateTimeHelper.formatDateTime(entity.getUpdatedTime(), deviceOffset, "HH:mm");
                    rm.setTextViewText(R.id.updated_time, timeUpdate.toUpperCase());
                }



                // hour update widget
                fillHourlyForecast(rm,entity,deviceOffset);

                 // Both times are reduced to "yyMMddHH", so they compare equal only within one
                 // clock hour: 14:05 and 14:40 on the same day match, but 13:55 and 14:05 do not.
                 timeAdd = DateTimeHelper.formatCurrentTime(deviceOffset, "yyMMddHH");
                String currentlyHour = DateTimeHelper.formatDateTime(entity.getCurrently().getTime() * 1000L, deviceOffset, "yyMMddHH");



                // When the current snapshot comes from another hour, the hourly list is searched
                // for the entry whose hour matches now. data is reset to null after each
                // non-matching entry, so if no entry matches, data ends as null and the main
                // fields are left untouched.
                if (currentlyHour == null || !timeAdd.equals(currentlyHour)) {
                    ArrayList<DataHour> list = entity.getHourly().getData();
                    DataHour data = null;
                    for (int index = 0; index < list.size(); index++) {
                        data = list.get(index);
                        if (data != null) {
                            String timeUp = DateTimeHelper.formatDateTime(data.getTime() * 1000L, deviceOffset, "yyMMddHH");
                            if (timeAdd.equals(timeUp)) {
                                break;
                            }
                            data = null;
                        }
                    }
                    //assign view
                    if (data != null) {
                        rm.setTextViewText(R.id.tv_address_widget, addr.getFormatted_address());
                        rm.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getLocalizedSummary(data.getSummary(), context));
                        rm.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getMinIconRes(data.getIcon()));
                        if (temperatureUnit.equals("C")) {
                            // The Fahrenheit value is rounded before conversion and rounded again
                            // after, e.g. 71.6 → 72 → 22.2 → 22.
                            rm.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(data.getTemperature()))));
                            rm.setTextViewText(R.id.tv_temperature_type, "° C");
                        } else {
                            rm.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(data.getTemperature()));
                            rm.setTextViewText(R.id.tv_temperature_type, "° F");
                        }

                        // Only on the stale-hour path is a background refresh started, once the
                        // stored update time is at least 30 minutes (1800000 ms) old.
                        if ((System.currentTimeMillis() - entity.getUpdatedTime()) >= 30 * 60 * 1000) {
                            //refresh data
                            startRefreshService(context, addr);
                        }
                    }
                } else {
                    rm.setTextViewText(R.id.tv_address_widget, addr.getFormatted_address());
                    rm.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getLocalizedSummary(entity.getCurrently().getSummary(), context));
                    rm.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getMinIconRes(entity.getCurrently().getIcon()));
                    if (temperatureUnit.equals("C")) {
                        rm.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(entity.getCurrently().getTemperature()))));
                        rm.setTextViewText(R.id.tv_temperature_type, "° C");


                        // The first daily entry supplies today's min and max. An empty daily list
                        // makes get(0) throw, and onUpdate's catch then skips pushing views for
                        // that widget.
                        DataDay pre = entity.getDaily().getData().get(0);
                        rm.setTextViewText(R.id.min_temp, Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(pre.getTemperatureMin()))) + "°C");
                        rm.setTextViewText(R.id.max_temp, Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(pre.getTemperatureMax()))) + "°C");
                    } else {
                        rm.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(entity.getCurrently().getTemperature()));
                        rm.setTextViewText(R.id.tv_temperature_type, "° F");


                        DataDay pre = entity.getDaily().getData().get(0);
                        rm.setTextViewText(R.id.min_temp, Math.round(pre.getTemperatureMin()) + "°F");
                        rm.setTextViewText(R.id.max_temp, Math.round(pre.getTemperatureMax()) + "°F");
                    }
                }

                rm.setTextViewText(R.id.uv_index, entity.getCurrently().getUvIndex());


            } else {
                //check request refresh data
                if (!WidgetStateStore.refreshingAddressIds.contains(add)) {
                    // Without cached weather, the service is started only if this coordinate key
                    // is not already listed as refreshing, so repeated redraws do not start it
                    // again for the same place. requestUpdate forces the spinner to show below.
                    requestUpdate = true;
                    startRefreshService(context, addr);
                }

                rm.setTextViewText(R.id.tv_address_widget, "--");
                rm.setTextViewText(R.id.tv_summary_widget, "--");
                rm.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getMinIconRes(""));
                rm.setTextViewText(R.id.tv_temperature_widget, "");
                rm.setTextViewText(R.id.tv_temperature_type, "");
            }

            // Each button gets a broadcast back to this provider. The action is suffixed with the
            // widget id because all three share request code 0; intents that differ only in extras
            // would be merged by FLAG_UPDATE_CURRENT and share one extra set.
            PendingIntent pendingIntentNext = buildActionIntent(context, appWidgetId, "WIDGET_NEXT");
            PendingIntent pendingIntentPrevious = buildActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
            PendingIntent pendingIntentRefresh = buildActionIntent(context, appWidgetId, "WIDGET_REFRESH");

            rm.setOnClickPendingIntent(R.id.iv_next_widget, pendingIntentNext);
            rm.setOnClickPendingIntent(R.id.iv_previous_widget, pendingIntentPrevious);
            rm.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentRefresh);


            // Next and previous are hidden although their click intents remain attached.
            rm.setViewVisibility(R.id.iv_next_widget, View.GONE);
            rm.setViewVisibility(R.id.iv_previous_widget, View.GONE);


            DebugLog.loge("isWidgetRefreshing: "+WidgetStateStore.isWidgetRefreshing(appWidgetId));
            // The refresh button and its animation are shown alternately, depending on whether the
            // store marks this widget as refreshing.
            if (WidgetStateStore.isWidgetRefreshing(appWidgetId)) {
                rm.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rm.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                rm.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rm.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A refresh started just above shows the animation even when the store does not mark
            // this widget.
            if(requestUpdate){
                rm.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rm.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }


            Intent i = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps each widget's activity PendingIntent
            // distinct under the shared request code 0. CLEAR_TASK together with NEW_TASK opens
            // settings in a fresh task.
            i.setAction(String.valueOf(appWidgetId));
            i.putExtra("KEY_LOCATION_WIDGET", addr.getFormatted_address());
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK;
            i.setFlags(flags);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            rm.setOnClickPendingIntent(R.id.main_view, pIntent);

        }

        // Pushes either the empty layout or the filled one.
        appWidgetManager.updateAppWidget(appWidgetId, rm);
    }

    /**
     * Each preference is stored as a string and parsed as a boolean, so a missing value or
     * anything other than "true" (in any letter case) selects 24h, Celsius and Mph.
     */
    public void loadPreferences(Context context) {

        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }

        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context))) {
            distanceUnit = "Kmh";
        } else {
            distanceUnit = "Mph";
        }
    }

    /**
     * Shows only the date and the current time; tapping opens SettingActivity with the widget id
     * as EXTRA_APPWIDGET_ID, and the id in the action keeps each widget's PendingIntent separate.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews rm = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        String str_day = DateTimeHelper.formatCurrentDate(context, "EEE") + " " + DateTimeHelper.formatShortDate(context);
        rm.setTextViewText(R.id.tv_day_widget_empty, str_day);
        if (timeFormat.equals("12h")) {
            String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            rm.setTextViewText(R.id.tv_time_widget_empty, time);
        } else {
            String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            rm.setTextViewText(R.id.tv_time_widget_empty, time);
        }


        //onclick
        Intent i = new Intent(context, SettingActivity.class);
        i.setAction(String.valueOf(appWidgetId));
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK;
        i.setFlags(flags);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        rm.setOnClickPendingIntent(R.id.ll_widget_empty, pIntent);
        return rm;
    }

    /**
     * An explicit broadcast to this same class. onReceive reads the action name from the custom
     * extra rather than from the intent action, which carries the widget-id suffix only to make
     * each PendingIntent unique.
     */
    private PendingIntent buildActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.ralretra.forecastproWIDGET_ACTION", action);
        intent.setAction(action + appWidgetId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sends the Address as an extra along with the WIDGET_REFRESH marker so WidgetService can
     * reload data for that place.
     */
    public void startRefreshService(Context context, Address address) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        context.startService(intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            context.startService(new Intent(context, WidgetService.class));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            WidgetStateStore.clearState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception ignored) {
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The address count is recomputed on each update. Preferences are loaded before the loop
        // because the rendering reads them. Each widget gets its own try, so one failure does not
        // stop the others from updating.
        addressCount = LocalDataStore.getAddressList(context).size();
        this.loadPreferences(context);
        int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception ignored) {
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass runs first so that standard widget broadcasts reach onUpdate and the
        // other callbacks; the extras below apply only to this provider's button intents.
        // appWidget stays -1 when the id extra is absent.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            Bundle b = intent.getExtras();

            String str_action = "";
            int appWidget = -1;
            if (b.containsKey("com.ralretra.forecastproWIDGET_ACTION")) {
                str_action = b.getString("com.ralretra.forecastproWIDGET_ACTION", "");
            }

            if (b.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidget = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }


            if (!str_action.isEmpty()) {
                // action button: next, previous or refresh
                DebugLog.loge("[" + appWidget + "]: " + str_action);
                if (this.dataManager == null) {
                    this.dataManager = new WidgetAddressSelector();
                }

                // Next and previous only move the selector's state; no redraw is triggered here.
                if (str_action.equals("WIDGET_NEXT")) {
                    dataManager.nextAddress(context, appWidget);
                }

                if (str_action.equals("WIDGET_PREVIOUS")) {
                    dataManager.previousAddress(context, appWidget);
                }

                // A forced refresh removes any pending entry for this widget's key, marks the
                // widget as refreshing, and redraws every widget so the animation appears. It then
                // starts the service only if the key matches a saved address.
                if (str_action.equals("WIDGET_REFRESH")) {
                    // refresh force
                    String key = WidgetStateStore.getWidgetAddressId(context, appWidget);
                    //check key in cache
                    if(WidgetStateStore.refreshingAddressIds.contains(key)){
                        WidgetStateStore.refreshingAddressIds.remove(key);
                    }

                    WidgetStateStore.setWidgetAddressId(appWidget, key);

                    WeatherUtils.refreshAllWidgets(context);

                    Address addr = findAddressByKey(context, key);
                    if (addr != null) {
                        //refresh data
                        startRefreshService(context, addr);
                    }
                }
            }
        }
    }

    /**
     * Parses a "lat,lng" key and returns the saved address whose coordinates are exactly equal as
     * doubles, e.g. "10.5,20.25" matches lat 10.5 and lng 20.25. A null key, a key with fewer than
     * two parts, or an unparsable number is logged and gives null. Entries with missing geometry
     * are skipped.
     */
    public Address findAddressByKey(Context context, String key) {
        try {
            List<Address> listAdd = LocalDataStore.getAddressList(context);
            String splitCoordinates[] = key.split("\\,");
            double lat = Double.parseDouble(splitCoordinates[0]);
            double lng = Double.parseDouble(splitCoordinates[1]);

            for (int index = 0; index < listAdd.size(); index++) {
                try {
                    if (listAdd.get(index).getGeometry().getLocation().getLat() == lat && listAdd.get(index).getGeometry().getLocation().getLng() == lng) {
                        return listAdd.get(index);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    /**
     * Fills six slots from hourly entries 0 to 5 in list order, without matching them to the
     * current hour. A list with fewer than six entries throws, and updateWidget then ends before
     * pushing any views.
     */
    private void fillHourlyForecast(RemoteViews rm,WeatherEntity entity,int deviceOffset) {
        int[] icons = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6};
        int[] times = {R.id.time_1, R.id.time_2, R.id.time_3, R.id.time_4, R.id.time_5, R.id.time_6};
        int[] temps = {R.id.temp_1, R.id.temp_2, R.id.temp_3, R.id.temp_4, R.id.temp_5, R.id.temp_6};
        ArrayList<DataHour> hours = entity.getHourly().getData();

        for (int i = 0; i < icons.length; i++) {
            String time = "";
            if (timeFormat.equals("12h")) {
                // The 12h form has no space before the marker; dots are removed and the text
                // upper-cased, so a marker such as "p.m." becomes "PM".
                time = DateTimeHelper.formatDateTime(hours.get(i).getTime() * 1000L, deviceOffset, "hh:mma");
                rm.setTextViewText(times[i], time.replaceAll("\\.", "").toUpperCase());
            } else {
                time = DateTimeHelper.formatDateTime(hours.get(i).getTime() * 1000L, deviceOffset, "HH:mm");
                rm.setTextViewText(times[i], time.toUpperCase());
            }

            if (temperatureUnit.equals("C")) {
                // Unlike the main temperature, the raw value is converted without rounding first,
                // e.g. 71.6 → 22.0 → 22.
                String temp = String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hours.get(i).getTemperature())));
                rm.setTextViewText(temps[i], temp + "°C");
            } else {
                String temp = String.valueOf(Math.round(hours.get(i).getTemperature()));
                rm.setTextViewText(temps[i], temp + "°F");
            }

            rm.setImageViewResource(icons[i], WeatherUtils.getMinIconRes(hours.get(i).getIcon()));
        }
    }
}
