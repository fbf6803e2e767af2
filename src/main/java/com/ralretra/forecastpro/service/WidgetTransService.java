/*
 * Keeps home-screen weather widgets current while this service runs. onCreate starts a handler
 * message that repeats every half hour and registers a TIME_TICK receiver; both redraw all widgets
 * through WeatherUtils.refreshAllWidgets, the tick once a minute. A start intent with
 * WIDGET_REFRESH and a serialized Address calls refreshWidget. With a connection and the screen
 * on, refreshWidget starts location detection, requests hourly weather when the cache is empty or
 * at least 30 minutes old, or otherwise redraws from the cache. onSuccess saves replies under the
 * "lat,lon" request key, onError marks keys without data in WidgetStateStore.refreshingAddressIds,
 * and both redraw.
 */
package com.ralretra.forecastpro.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.LocationNetwork;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.location.Geometry;
import com.ralretra.forecastpro.models.location.Location;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.network.LocationDetector;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.network.ResultListener;
import com.ralretra.forecastpro.network.WeatherDataFetcher;
import com.ralretra.forecastpro.utils.PermissionHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.widgets.WidgetStateStore;

import java.lang.reflect.Type;

public class WidgetTransService extends Service implements Handler.Callback, ResultListener {

    /**
     * Code of the repeating refresh message; scheduleRefresh, cancelRefresh and handleMessage act
     * only on messages with this code.
     */
    private final int refreshMessage = 22;
    /**
     * This service, assigned in onCreate and passed as Context by every callback.
     */
    private Context context;

    private Handler handler;
    private WeatherDataFetcher weatherRequest;
    private LocationDetector locationUpdater;

    public WidgetTransService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        locationUpdater = new LocationDetector(this);
        weatherRequest = new WeatherDataFetcher(this);

        // Schedule the next update event
        scheduleRefresh(AlarmManager.INTERVAL_HALF_HOUR);
        try {
            // register ACTION_TIME_TICK
            registerReceiver(clockReceiver,
                    new IntentFilter("android.intent.action.TIME_TICK"));
            DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("WIDGET_REFRESH")) {
                    // When ADDRESS_ENTITY is missing, entity is null and the log call throws; the
                    // exception is caught and logged below, and no refresh happens.
                    Address entity = (Address) extras
                            .getSerializable("ADDRESS_ENTITY");
                    DebugLog.logd("WIDGET_REFRESH MANUAL: "
                            + entity.getFormatted_address());
                    refreshWidget(entity);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        // Keeps the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancel scheduled widget updates
        cancelRefresh();
        // Unregister the broadcast receiver
        try {
            // Throws if onCreate failed to register the receiver, so the exception is ignored to
            // let onDestroy complete.
            unregisterReceiver(clockReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void refreshWidget(Address address) {
        // Return fast if there's no network connection
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            return;
        }

        DebugLog.logd("address_id: " + address.getFormatted_address());

        // Check if the screen is off
        boolean screenOn = true;
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                screenOn = pm.isInteractive();
            } else {
                screenOn = pm.isScreenOn();
            }
        } catch (Exception e) {
        }

        if (screenOn) {
            // A current-location address without coordinates cannot be fetched yet, so detection
            // starts and the method returns. The IP-location reply handled in onSuccess calls
            // refreshWidget again with coordinates.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                locationUpdater.detectLocation(context);
                if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                    Intent mIntentLocation = new Intent(context, LocationService.class);
                    // start service
                    context.startService(mIntentLocation);
                }
                return;
            }

            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();
            WeatherEntity weather = LocalDataStore.getInstance().getWeatherData(context, lat, lon);
            // A latitude or longitude of exactly zero is treated as unset, and that address is
            // skipped entirely.
            if (lat != 0.0 && lon != 0.0) {
                // 1800000 ms is 30 × 60 × 1000; data fetched 45 minutes ago gives 2700000, which
                // is at or above the limit, so a new request is sent.
                if (weather == null
                        || (System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L) {
                    // The request key is "lat,lon", which onSuccess uses as the storage key and
                    // pending-key entry.
                    weatherRequest.setRequestKey(lat + "," + lon);
                    weatherRequest.getHourlyWeatherData(lat, lon, 0L);
                } else {
                    String contentText = WeatherUtils.joinWithComma(lat, lon);
                    WidgetStateStore.clearWidgetByAddress(contentText);

                    // All widgets are redrawn 1000 ms after the widget state for this coordinate
                    // key is cleared.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeatherUtils.refreshAllWidgets(context);
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    public void onSuccess(RequestType request, String result, String requestKey) {
        // Parsed data is stamped with the receipt time, stored under requestKey and followed by a
        // delayed redraw; if parsing fails, nothing is stored or redrawn.
        if (request.equals(RequestType.WEATHER_REQUEST)) {
            WeatherEntity weatherData = WeatherUtils.parseWeather(result);
            if (weatherData != null) {
                weatherData.setUpdatedTime(System.currentTimeMillis());
                // Save weather data to DB
                if (requestKey != null) {
                    LocalDataStore.getInstance().saveWeatherData(context, requestKey, weatherData);
                }

                WidgetStateStore.clearWidgetByAddress(requestKey);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Update all widgets
                        WeatherUtils.refreshAllWidgets(context);
                    }
                }, 1000);

                // Drops the pending mark that onError may have added for this key.
                if (WidgetStateStore.refreshingAddressIds.contains(requestKey))
                    WidgetStateStore.refreshingAddressIds.remove(requestKey);

            }
        } else if (request.equals(RequestType.CURRENT_LOCATION_IP)) {
            // A null result from parseLocation makes getCity throw; the fallback text is set,
            // geometry stays null, and refreshWidget then starts location detection again.
            LocationNetwork locationDetector = parseLocation(result);
            Address address = new Address();
            address.isCurrentAddress = true;
            try {
                address.setFormatted_address(locationDetector.getCity() + ","
                        + locationDetector.getCountry());
                address.setGeometry(new Geometry(new Location(locationDetector
                        .getLatitude(), locationDetector.getLongitude())));
                // Stored under KEY_OBJECT_ADDRESS, which NotificationService reads for the
                // current-location case.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                address.setFormatted_address(getString(R.string.txt_advertisement));
            }
            WeatherUtils.refreshAllWidgets(context);
            refreshWidget(address);
        }

    }

    /**
     * Two-step parse, first to a JsonObject and then to LocationNetwork; any exception is printed
     * and null is returned.
     */
    private LocationNetwork parseLocation(String response) {
        LocationNetwork location = null;
        try {
            Gson gson = new Gson();
            JsonObject serInfo = gson.fromJson(response, JsonObject.class);
            Type island = new TypeToken<LocationNetwork>() {
            }.getType();
            location = gson.fromJson(serInfo, island);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    @Override
    public void onError(RequestType request, int errorType, String message) {
        // The error message is treated as the request key.
        String requestKey = message;
        if (request.equals(RequestType.WEATHER_REQUEST)) {
            // Only keys that have no stored weather are marked as refreshing, so widgets with
            // older data keep it.
            if (LocalDataStore.getInstance().getWeatherData(context, requestKey) == null) {
                WidgetStateStore.refreshingAddressIds.add(requestKey);
            }

            WidgetStateStore.clearWidgetByAddress(requestKey);

            WeatherUtils.refreshAllWidgets(context);
        }

    }

    /**
     * Queued refresh messages are removed before sending, so at most one is pending at a time; the
     * handler is created lazily with this service as its callback.
     */
    public void scheduleRefresh(long delay) {
        if (handler == null) {
            handler = new Handler(this);
        }
        handler.removeMessages(refreshMessage);
        Message message = new Message();
        message.what = refreshMessage;
        handler.sendMessageDelayed(message, delay);
    }

    public void cancelRefresh() {
        if (handler != null) {
            handler.removeMessages(refreshMessage);
        }
    }

    /**
     * Returning false lets the Handler's own handleMessage run as well; a plain Handler does
     * nothing there.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case refreshMessage:
                WeatherUtils.refreshAllWidgets(context);

                // Schedule the next update
                if (context != null) {
                    // Rescheduling keeps the half-hour loop running until onDestroy calls
                    // cancelRefresh.
                    scheduleRefresh(AlarmManager.INTERVAL_HALF_HOUR);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Instantiated with the service, before onCreate registers it; it redraws with the service's
     * stored context rather than the receiver's own argument.
     */
    private BroadcastReceiver clockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logd("Refresh clock");
            WeatherUtils.refreshAllWidgets(WidgetTransService.this.context);
        }
    };

}
