/*
 * Shows the current weather of one saved address as a custom ongoing status-bar notification with
 * id 1122, fetching new data when the stored copy is stale. onHandleIntent runs updateWeather on
 * the IntentService worker thread. updateWeather picks the address, reads cached weather by its
 * coordinates and shows it, then stops if that data is under 15 minutes old. Otherwise it sends a
 * WeatherDataFetcher request with this service as listener. onSuccess parses the reply into
 * currentWeather, redraws through showNotification and saves the data under the address
 * coordinates. The three fields are shared by these steps, so showNotification draws whatever
 * updateWeather or onSuccess last stored.
 */
package com.ralretra.forecastpro.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.MainActivity;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.weather.Currently;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.network.ResultListener;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.network.WeatherDataFetcher;
import com.ralretra.forecastpro.utils.WeatherUtils;

import java.lang.reflect.Type;

public class NotificationService extends IntentService implements Response.ErrorListener, ResultListener {

    /**
     * Set by updateWeather and read again in onSuccess to key the saved data, so it must still
     * hold the chosen address when the response arrives.
     */
    private Address address = new Address();
    private String addressText;
    /**
     * Weather last drawn, taken from the cache or from a parsed response; null means
     * showNotification draws nothing.
     */
    private WeatherEntity currentWeather;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        updateWeather();
    }

    /**
     * Loads the weather of the selected address and shows it in the notification.
     * New data is requested when the stored data is older than 15 minutes.
     */
    public void updateWeather() {
        // With the current-location setting on, the address comes from the saved
        // KEY_OBJECT_ADDRESS object; otherwise it is the first entry of the saved address list.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                this);
        // The TypeToken supplies the runtime Type needed to deserialize the stored Address object.
        Type listType = new TypeToken<Address>() {
        }.getType();
        // Cleared so an address from an earlier run is never reused when neither source yields
        // one.
        address = null;
        if (isCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", listType, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() > 0) {
                address = (Address) Preference.getAddressList(this).get(0);
            }
        }

        // With no address at all, notification 1122 is cancelled so stale weather does not stay on
        // screen.
        if (address == null) {
            NotificationManagerCompat notifmanager = NotificationManagerCompat.from(this);
            notifmanager.cancel(1122);
        }

        // An address without geometry or location also stops here, but the notification is left as
        // it is in that case.
        if (address == null || address.getGeometry() == null
                || address.getGeometry().getLocation() == null) {
            return;
        }

        addressText = address.getFormatted_address();
        double lat = address.getGeometry().getLocation().getLat();
        double lon = address.getGeometry().getLocation().getLng();

        // Cache lookup by coordinates; null when nothing is stored for this point.
        currentWeather = LocalDataStore.getInstance().getWeatherData(this, lat, lon);
        if (currentWeather != null) {
            // Cached data is drawn first even when stale, so the notification has content while a
            // request is in flight.
            showNotification();
            // The weather was updated less than 15 minutes ago
            if ((System.currentTimeMillis() - currentWeather.getUpdatedTime()) < 900000L) {
                // 900000 ms is 15 × 60 × 1000; data updated 10 minutes ago gives 600000, which is
                // below the limit, so no request is sent.
                DebugLog.loge("\nUse data in DB - Data updated: "
                        + UtilsLib
                        .getDateTime(currentWeather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                return;
            }
        }

        // Without a connection no request is made and the notification keeps the cached data, if
        // any.
        if (WeatherUtils.isNetworkConnected(this)) {
            new WeatherDataFetcher(RequestType.NOTIFI_TEMP_WEATHER, this)
                    .getWeatherData(lat, lon, -1L);
        }
    }

    /**
     * Removes notification 1122 when the KEY_NOTIFICATION_ONGOING setting is off; otherwise builds
     * the temperature text and small-icon level from currentWeather and posts the notification.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(16)
    public void showNotification() {
        boolean isAlwayShowNoti = PreferenceHelper.getBooleanSPR(
                "KEY_NOTIFICATION_ONGOING", this);
        if (!isAlwayShowNoti) {
            NotificationManagerCompat notifmanager = NotificationManagerCompat.from(this);
            notifmanager.cancel(1122);
            return;
        }

        if (currentWeather == null) {
            return;
        }

        Currently currentWeatherTemp = currentWeather.getCurrently();
        int icon = -1;
        String contentView = "";
        // The temperature in the weather data is in Fahrenheit.

        boolean isUseFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_FAHRENHEIT_TEMPERATURE", this));
        if (isUseFahrenheit) {
            int temp = (int) Math.round(currentWeatherTemp.getTemperature());
            // fahrenheit
            contentView = temp + "\u00b0F ("
                    + WeatherUtils.getLocalizedSummary(currentWeatherTemp.getSummary(), this) + ")";
            // Negative temperatures are moved to levels above the non-negative ones: -5°F gives
            // 140 - (-5) = 145, while 72°F stays 72.
            if (temp >= -130 && temp <= -1) {
                icon = 140 - temp;
            } else {
                icon = temp;
            }
        } else {
            int temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currentWeatherTemp
                    .getTemperature()));
            // celsius
            contentView = temp + "\u00b0C ("
                    + WeatherUtils.getLocalizedSummary(currentWeatherTemp.getSummary(), this)
                    + ")";
            // Same mapping on the Celsius scale: -10°C gives 60 - (-10) = 70, while 25°C stays 25.
            if (temp >= -60 && temp <= -1) {
                icon = 60 - temp;
            } else {
                icon = temp;
            }
        }

        //notification custom layout
        RemoteViews mRemoteViews = new RemoteViews(this.getPackageName(), R.layout.custom_layout_notification);

        // Tapping the notification opens MainActivity; CLEAR_TOP reuses an existing instance by
        // removing the activities above it.
        Intent notificationIntent = new Intent(NotificationService.this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(NotificationService.this, 0, notificationIntent, 0);
        Notification.Builder mBuilder = new Notification.Builder(this);


        // The level picks the frame of the level-list drawable that matches the unit, so the
        // status-bar icon shows the number.
        if (isUseFahrenheit)
            mBuilder.setSmallIcon(R.drawable.temp_image_f, icon);
        else
            mBuilder.setSmallIcon(R.drawable.temp_image_c, icon);

        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(intent);
        mBuilder.setContent(mRemoteViews);
        mBuilder.setOngoing(true);

        // The 24-hour pattern is the default; the 12-hour setting switches it to hours with an
        // AM/PM marker.
        String mTimeSystem = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");

        if (is12HourFormat()) {
            mTimeSystem = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
        }

        // set image to custom notification

        mRemoteViews.setTextViewText(R.id.tv_temperature_second, contentView);
        mRemoteViews.setTextViewText(R.id.tv_address_second, addressText);
        // The large and small images both derive from the same icon code of the current
        // conditions.
        mRemoteViews.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getMaxIconRes(currentWeatherTemp.getIcon()));
        mRemoteViews.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getMinIconRes(currentWeatherTemp.getIcon()));
        mRemoteViews.setTextViewText(R.id.tv_time_system, mTimeSystem);

        Notification mNotification = mBuilder.build();
        // The assignment replaces every flag the builder set, so the posted notification carries
        // FLAG_NO_CLEAR alone, which keeps it from being removed by clear-all.
        mNotification.flags = Notification.FLAG_NO_CLEAR;

        NotificationManager notifmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing id 1122 makes each call replace the earlier notification, and the cancel calls
        // act on the same one.
        notifmanager.notify(1122, mNotification);
    }

    /**
     * The setting is stored as a string; Boolean.parseBoolean yields true only for "true" in any
     * case and false for null or any other text.
     */
    public boolean is12HourFormat() {
        boolean is12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_FORMAT_TIME_12H", this));
        return is12HourFormat;
    }

    /**
     * Volley errors are ignored, so a failed fetch leaves the cached notification unchanged.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }

    @Override
    public void onSuccess(RequestType request, String results, String requestKey) {
        // Only NOTIFI_TEMP_WEATHER replies are handled here.
        if (request.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            currentWeather = WeatherUtils.parseWeather(results);
            // Called before the null check; with unparseable data showNotification returns after
            // its setting check without posting anything.
            showNotification();
            if (currentWeather != null) {
                // The timestamp is set to the time of receipt, which is what the 15-minute check
                // in updateWeather measures against.
                currentWeather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    currentWeather.setAddressFormatted(address.getFormatted_address());
                    String latitude = String.valueOf(address.getGeometry().getLocation()
                            .getLat());
                    String longitude = String.valueOf(address.getGeometry().getLocation()
                            .getLng());
                    // Coordinates are stored as strings, keyed to the point updateWeather read
                    // them from.
                    LocalDataStore.getInstance().saveWeatherData(this, latitude,
                            longitude, currentWeather);
                }
            }
        }

    }

    /**
     * Request errors are ignored; whatever was shown stays.
     */
    @Override
    public void onError(RequestType request, int errorType, String message) {

    }
}
