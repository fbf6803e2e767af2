/*
 * Drives a home-screen weather widget: for each widget it picks an address through
 * WidgetAddressSelector, reads cached weather for that address's coordinates, and fills
 * RemoteViews with time, date, place, summary, icon and temperature, or falls back to an empty
 * layout when no address exists. loadPreferences copies the display settings into fields, and
 * onUpdate calls it before drawing each batch. Missing data, or hourly data older than thirty
 * minutes, goes to requestRefresh, which hands the address to WidgetService. WidgetStateStore
 * holds the shared refresh state. Button taps return as broadcasts to onReceive, which reads an
 * action extra, calls the selector or starts a refresh, and redraws the widgets.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A single provider serves every placed widget, so per-widget data is always looked up by
 * appWidgetId rather than kept in fields.
 */
public class WidgetProvider extends AppWidgetProvider {
    /**
     * These three unit fields keep their defaults until loadPreferences overwrites them.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    private String speedUnit = "Kmh";
    /**
     * Created lazily in both updateWidget and onReceive, because either can be the first entry
     * point to run on an instance.
     */
    private WidgetAddressSelector navigator;
    private int addressCount = 0;

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (navigator == null) {
            navigator = new WidgetAddressSelector();
        }
        // Position 0: the current place when that option is on, else the first saved place.
        Address address = navigator.selectAddress(context, 0, appWidgetId);


        // Starts as the full layout and is swapped for the empty layout when no address is found,
        // so the single updateAppWidget call at the end pushes whichever was built.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.view_widget);

        if (address == null) {
            widgetView = buildEmptyViews(context, appWidgetId);
        } else {
            boolean isRequestedRefresh = false;
            // This coordinate string is the key that WidgetStateStore.refreshingAddressIds is
            // checked against below.
            String addressStr = WeatherUtils.joinWithComma(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            // A null result means no weather is cached for these coordinates, which leads to the
            // placeholder branch and a refresh request.
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            String dateString = DateTimeHelper.formatCurrentDate(context, "EEE") + " " + DateTimeHelper.formatShortDate(context);
            // The raw offset leaves out daylight saving, so the DST savings are added while it is
            // in effect; with a raw offset of 3,600,000 ms and savings of 3,600,000 ms, the total
            // is 7,200,000 ms.
            int gmtOffset = TimeZone.getDefault().getRawOffset();
            // and DST
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                gmtOffset += TimeZone.getDefault().getDSTSavings();
            }
            String timeStr = DateTimeHelper.formatCurrentTime(gmtOffset, "HH:mm");
            if (timeFormat.equals("12h")) {
                timeStr = DateTimeHelper.formatCurrentTime(gmtOffset, "hh:mm a");
            }

            widgetView.setTextViewText(R.id.tv_date_time, timeStr);
            widgetView.setTextViewText(R.id.tv_day_widget, dateString);
            widgetView.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
            widgetView.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);

            if (weatherEntity != null) {
                int offset = gmtOffset;
                try {
                    // The entity's offset is in hours, so "5.5" becomes 5.5 × 3,600,000 =
                    // 19,800,000 ms; on a parse failure the device offset is kept.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                // Whenever the parsed offset differs, it is replaced by the device offset, so the
                // hour keys below are always built from the device clock.
                if (offset != gmtOffset) offset = gmtOffset;

                String currentHourStr = DateTimeHelper.formatCurrentTime(offset, "HH:mm");
                if (timeFormat.equals("12h")) {
                    currentHourStr = DateTimeHelper.formatCurrentTime(offset, "hh:mm a");
                }


                // The yyMMddHH keys drop minutes, so two times in the same clock hour give equal
                // strings and compare as the same hour.
                String currentHour = DateTimeHelper.formatCurrentTime(offset, "yyMMddHH");
                String currentData = DateTimeHelper.formatDateTime(weatherEntity.getCurrently().getTime() * 1000L, offset, "yyMMddHH");

                // When the current reading is not from this hour, the hourly list is searched for
                // a matching entry; if none matches, the summary, icon and temperature views stay
                // unset and no refresh is requested here.
                if (currentData == null || !currentHour.equals(currentData)) {
                    ArrayList<DataHour> dataHourList = weatherEntity.getHourly().getData();
                    DataHour dataHour = null;
                    boolean isFound = false;
                    for (int id = 0; id < dataHourList.size(); id++) {
                        dataHour = dataHourList.get(id);

                        // Null entries are skipped, and dataHour keeps the last entry read, so it
                        // is only used when isFound is true.
                        if (dataHour != null && currentHour.equals(DateTimeHelper.formatDateTime(dataHour.getTime() * 1000L, offset, "yyMMddHH"))) {
                            isFound = true;
                            break;
                        }
                    }

                    if (isFound) {
                        widgetView.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                        widgetView.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getLocalizedSummary(dataHour.getSummary(), context));
                        widgetView.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getMinIconRes(dataHour.getIcon()));
                        widgetView.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getWidgetBackgroundRes(dataHour.getIcon()));

                        if (temperatureUnit.equals("C")) {
                            // The stored temperature is rounded, converted by fahrenheitToCelsius,
                            // then rounded again for display.
                            widgetView.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(dataHour.getTemperature()))));
                            widgetView.setTextViewText(R.id.tv_temperature_type, "O C");
                        } else {
                            widgetView.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(dataHour.getTemperature()));
                            widgetView.setTextViewText(R.id.tv_temperature_type, "O F");
                        }

                        // Clearing the bitmap lets the background resource set just above show
                        // through.
                        widgetView.setImageViewBitmap(R.id.iv_background_widget, null);
                        // 1,800,000 ms is the refresh threshold, and it is only checked in the
                        // hourly branch, never when the current reading matches.
                        if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {//30 phut
                            requestRefresh(context, address);
                        }

                    }
                } else {
                    widgetView.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    widgetView.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                    widgetView.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getMinIconRes(weatherEntity.getCurrently().getIcon()));
                    widgetView.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getWidgetBackgroundRes(weatherEntity.getCurrently().getIcon()));

                    if (temperatureUnit.equals("C")) {
                        widgetView.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                        widgetView.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        widgetView.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                        widgetView.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    widgetView.setImageViewBitmap(R.id.iv_background_widget, null);

                }
            } else {
                // A refresh is requested only when this address is not already marked as
                // refreshing, which stops repeated updates from starting duplicate requests.
                boolean isRefreshing = WidgetStateStore.refreshingAddressIds.contains(addressStr);
                if (!isRefreshing) {
                    requestRefresh(context, address);
                    isRequestedRefresh = true;
                }

                // Placeholders shown until the service delivers data; the empty string is passed
                // to the resource lookups for their default icon and background.
                widgetView.setTextViewText(R.id.tv_address_widget, "--");
                widgetView.setTextViewText(R.id.tv_summary_widget, "--");
                widgetView.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getMinIconRes(""));
                widgetView.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getWidgetBackgroundRes(""));
                widgetView.setTextViewText(R.id.tv_temperature_widget, "");
                widgetView.setTextViewText(R.id.tv_temperature_type, "");
            }
            // Prev/next/refresh
            PendingIntent nextIntent = createActionIntent(context, appWidgetId, "WIDGET_NEXT");
            // The next, previous and refresh intents share request code 0, so createActionIntent
            // makes them distinct by folding the widget id into the action.
            PendingIntent prevIntent = createActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
            PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "WIDGET_REFRESH");
            widgetView.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
            widgetView.setOnClickPendingIntent(R.id.iv_previous_widget, prevIntent);
            widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
            // The next and previous buttons keep their click intents but are hidden.
            widgetView.setViewVisibility(R.id.iv_next_widget, View.GONE);
            widgetView.setViewVisibility(R.id.iv_previous_widget, View.GONE);


            // hide/show progress
            DebugLog.loge("isWidgetRefreshing: " + WidgetStateStore.isWidgetRefreshing(appWidgetId));
            // The spinner replaces the refresh button while the store reports this widget as
            // refreshing.
            if (WidgetStateStore.isWidgetRefreshing(appWidgetId)) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // A request sent during this same update forces the spinner, even if the store does
            // not show it yet.
            if (isRequestedRefresh) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }


            Intent switcherIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps this activity intent distinct per widget,
            // because request code 0 with FLAG_UPDATE_CURRENT would otherwise reuse one
            // PendingIntent for all of them.
            switcherIntent.setAction(String.valueOf(appWidgetId));
            switcherIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            switcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, switcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            widgetView.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);

        }

        appWidgetManager.updateAppWidget(appWidgetId, widgetView);

    }


    /**
     * Preferences are stored as strings; Boolean.parseBoolean is true only for "true" in any case,
     * so a missing or other value selects 24h, Celsius and Mph.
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
            speedUnit = "Kmh";
        } else {
            speedUnit = "Mph";
        }
    }


    /**
     * Builds the no-address layout. Its time comes from the device clock via UtilsLib, and its tap
     * intent carries the widget id rather than an address, without the CLEAR_TASK flag used by the
     * full layout.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        widgetView.setTextViewText(R.id.tv_day_widget_empty, DateTimeHelper.formatCurrentDate(context, "EEE") + " " + DateTimeHelper.formatShortDate(context));
        widgetView.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);

        if (timeFormat.equals("12h")) {
            widgetView.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            widgetView.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent switcherIntent = new Intent(context, SettingActivity.class);
        switcherIntent.setAction(String.valueOf(appWidgetId));
        switcherIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        switcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, switcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);

        return widgetView;
    }


    private PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        // Targets this provider's own class, so taps come back through onReceive.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.ralretra.forecastproWIDGET_ACTION", action);
        // The action combines the button name and the widget id, for example "WIDGET_NEXT" plus 7
        // gives "WIDGET_NEXT7". This keeps each button of each widget a separate PendingIntent,
        // while onReceive reads the bare name from the extra.
        intent.setAction(action + appWidgetId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sends the address itself to WidgetService, so Address must be Parcelable or Serializable for
     * this putExtra call to compile.
     */
    public void requestRefresh(Context context, Address address) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        context.startService(intent);
    }

    /**
     * Runs when the first widget is placed and starts WidgetService; any failure to start it is
     * swallowed.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            context.startService(new Intent(context, WidgetService.class));
        } catch (Exception e) {
        }


    }

    /**
     * Runs when the last widget is removed: the stored widget state is cleared first, then the
     * service is stopped if it is running.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            WidgetStateStore.clearState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception e) {
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // addressCount is refreshed here before the widgets are drawn.
        addressCount = LocalDataStore.getAddressList(context).size();
        // Preferences must be loaded before the loop, because updateWidget and buildEmptyViews
        // read the unit fields.
        loadPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            try {
                // Each widget is drawn inside its own try, so an exception in one is logged and
                // the rest still update.
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handles the standard widget broadcasts first; only intents that carry
        // extras go on to the custom-action handling.
        super.onReceive(context, intent);
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        String action = "";
        // The id stays -1 when the extra is absent, and becomes 0 only when the key exists but
        // does not hold an int.
        int widgetId = -1;
        if (bundle.containsKey("com.ralretra.forecastproWIDGET_ACTION")) {
            action = bundle.getString("com.ralretra.forecastproWIDGET_ACTION", "");
        }
        if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        if (!action.isEmpty()) {
            DebugLog.loge("[" + widgetId + "]: " + action);
            if (navigator == null) {
                navigator = new WidgetAddressSelector();
            }

            // next and previous only call the selector here; redrawing is left to that code.
            if (action.equals("WIDGET_NEXT")) {
                navigator.nextAddress(context, widgetId);
            }
            if (action.equals("WIDGET_PREVIOUS")) {
                navigator.previousAddress(context, widgetId);
            }
            if (action.equals("WIDGET_REFRESH")) {
                // The widget's stored address key is removed from the refreshing set before
                // redrawing, so a widget with no cached data can issue its own request in
                // updateWidget instead of skipping it.
                String addressStr = WidgetStateStore.getWidgetAddressId(context, widgetId);
                if (WidgetStateStore.refreshingAddressIds.contains(addressStr)) {
                    WidgetStateStore.refreshingAddressIds.remove(addressStr);
                }
                WidgetStateStore.setWidgetAddressId(widgetId, addressStr);
                WeatherUtils.refreshAllWidgets(context);
                // The service is only started when the stored key matches a saved address exactly.
                Address address = findAddressByCoords(context, addressStr);
                if (address != null) {
                    requestRefresh(context, address);
                }

            }
        }

    }


    /**
     * Parses "lat,lng" into two doubles and returns the first saved address whose coordinates are
     * exactly equal, so "21.0,105.8" matches only lat 21.0 and lng 105.8. Entries that throw are
     * skipped, and a bad string or no match returns null.
     */
    public Address findAddressByCoords(Context context, String coords) {
        try {
            List<Address> addressList = LocalDataStore.getAddressList(context);
            String latLng[] = coords.split("\\,");
            double sLat = Double.parseDouble(latLng[0]);
            double sLng = Double.parseDouble(latLng[1]);
            for (int id = 0; id < addressList.size(); id++) {
                try {
                    // Exact double equality only works because the key was built from these same
                    // stored values.
                    if (addressList.get(id).getGeometry().getLocation().getLat() == sLat && addressList.get(id).getGeometry().getLocation().getLng() == sLng) {
                        return addressList.get(id);
                    }
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return null;
    }
}
