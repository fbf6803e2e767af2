/*
 * Posts a weather notification for a saved place when the service is started at a scheduled time
 * of day. onHandleIntent acts only within five minutes of the HOUR_OF_DAY and MINUTE extras.
 * fetchWeatherForAddress then picks a place and keeps it and its title in fields. It shows a
 * notification from weather cached in LocalDataStore and, when that data is stale and the device
 * is online, asks WeatherDataFetcher for fresh data. The fetcher reports back through onSuccess,
 * which parses the data, posts the notification again from the weather field and saves the result
 * under the coordinates of the address field set earlier.
 */
package com.ralretra.forecastpro.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.MainActivity;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.weather.Currently;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.network.WeatherDataFetcher;
import com.ralretra.forecastpro.network.ResultListener;
import com.ralretra.forecastpro.network.RequestType;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, ResultListener {

    /**
     * Set to null at the start of every fetchWeatherForAddress and then refilled. onSuccess reads
     * it to build the save key, so new data is stored under the place chosen by the last lookup.
     */
    private Address address = new Address();
    /**
     * showWeatherNotification reads only this field and addressTitle, so both must be set before
     * it is called.
     */
    private WeatherEntity weather;
    private String addressTitle;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour_of_day = intent.getExtras().getInt("HOUR_OF_DAY");
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

            DebugLog.loge("hour: " + hour_of_day);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);

            // Only runs within five minutes after the requested time (MINUTE, 0 if absent). Example:
            // HOUR_OF_DAY 7 fires at 07:00 to 07:05 and is ignored at 07:06.
            int late = ((currentHour - hour_of_day) * 60 + currentMinutes - intent.getExtras().getInt("MINUTE") + 1440) % 1440;
            if (late <= 5) {
                fetchWeatherForAddress();
            }
        }
    }

    /**
     * Does nothing when weather is null. The temperature is held in Fahrenheit and shown in
     * Celsius by default: 68 becomes round(20.0) = 20, giving "20°C (summary)". Only when the
     * stored preference string parses as true, ignoring case, is the raw Fahrenheit value shown;
     * null or any other text keeps Celsius.
     */
    private void showWeatherNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP clears
        // activities above an existing MainActivity instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weather != null) {
            Currently current = weather.getCurrently();

            String currentTemp = Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) + "°C" + " (" + WeatherUtils.getLocalizedSummary(current.getSummary(), this) + ")";
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                currentTemp = Math.round(current.getTemperature()) + "°F" + " (" + WeatherUtils.getLocalizedSummary(current.getSummary(), this) + ")";
            }

            int icon = WeatherUtils.getMaxIconRes(current.getIcon());

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
            // intent, so the tap target is rebuilt each time.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(addressTitle)
                    .setContentText(currentTemp)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon)
                    .build();

            // The fixed ID 1100 makes each post replace the previous weather notification instead
            // of stacking; the same ID is cancelled when no place is available.
            notificationManager.notify(1100, notification);
        }
    }

    /**
     * Uses the stored current-location address when KEY_CURRENT_LOCATION is on, otherwise the
     * first entry of the saved address list.
     */
    private void fetchWeatherForAddress() {
        //Current Location
        boolean isEnableGPS = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        Type type = new TypeToken<Address>() {
        }.getType();

        address = null;

        if (isEnableGPS) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                address = (Address) Preference.getAddressList(this).get(0);
            }
        }

        // With no place at all, any earlier weather notification is removed.
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }

        // Without geometry or location the place is skipped, and any earlier notification stays as
        // it was.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            addressTitle = address.getFormatted_address();

            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();

            weather = LocalDataStore.getInstance().getWeatherData(this, latitude, longitude);
            // Cached data is shown before the freshness check, so even stale weather appears at
            // once and is replaced if a refresh succeeds.
            showWeatherNotification();

            // Cached data younger than 15 minutes is used as is
            if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
                DebugLog.loge(
                        "\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss")
                );
            } else {
                if (WeatherUtils.isNetworkConnected(this)) {
                    // Refresh happens only when connected; the result arrives in onSuccess, which
                    // shows the notification again.
                    new WeatherDataFetcher(RequestType.NOTIFI_WEATHER, this).getWeatherData(latitude, longitude, 0);
                }
            }
        }
    }

    /**
     * Failures are ignored here and in onError, so the notification built from cached data, if
     * any, stays in place.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onSuccess(RequestType type, String response, String address) {
        // Only NOTIFI_WEATHER results are handled.
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            weather = WeatherUtils.parseWeather(response);
            // Posted before the null check; if parsing returns null, showWeatherNotification does
            // nothing and the earlier notification remains.
            showWeatherNotification();

            if (weather != null) {

                // Stamping the fetch time lets any run within 900000 ms reuse this data from the
                // store.
                weather.setUpdatedTime(System.currentTimeMillis());

                // this.address is needed because the parameter named address, a String, shadows
                // the field.
                if (this.address != null) {
                    weather.setAddressFormatted(this.address.getFormatted_address());
                    String latitude = String.valueOf(this.address.getGeometry().getLocation().getLat());
                    String longitude = String.valueOf(this.address.getGeometry().getLocation().getLng());

                    LocalDataStore.getInstance().saveWeatherData(this, latitude, longitude, weather);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String msg) {

    }
}
