/*
 * Runs in the background to get one device location fix through Google Play services' fused
 * location API and turn it into a stored address. Each start command, and each time GPS is
 * switched on, reconnects the client. The connection then asks for a single high-accuracy update,
 * and onLocationChanged caches the fix in lastLocation and hands it to FetchAddressIntentService
 * together with AddressResultReceiver. If that lookup fails or returns empty text, the receiver
 * falls back to a Volley reverse-geocode request, and onSuccess parses its JSON reply. Either path
 * saves an Address under KEY_OBJECT_ADDRESS, sends the location-service broadcast and refreshes
 * widgets and the ongoing notification. The same broadcast also goes out after a failed connection
 * or request and after an empty reply.
 */
package com.ralretra.forecastpro.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.ralretra.forecastpro.utils.PlaceRepository;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.GeoPlace;
import com.ralretra.forecastpro.models.address.AddressLocation;
import com.ralretra.forecastpro.models.address.Components;
import com.ralretra.forecastpro.models.address.CurrentLocation;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.location.Geometry;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.network.ResultListener;
import com.ralretra.forecastpro.network.UrlBuilder;
import com.ralretra.forecastpro.network.VolleyRequestHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class LocationService extends Service implements com.android.volley.Response.ErrorListener, ResultListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        LocationSource.OnLocationChangedListener {

    /**
     * Set to this service in onCreate; the methods below use it as their Context, so they rely on
     * onCreate having run.
     */
    private Context context;

    /**
     * Stays null when Play services is unavailable; connectClient tries to build it again on each
     * call.
     */
    private GoogleApiClient apiClient;

    /**
     * Created with a Handler on the thread that runs onCreate, the service's main thread, so
     * onReceiveResult runs there.
     */
    private AddressResultReceiver receiver;

    /**
     * Most recent fix. The intent-service lookup, the Volley fallback and the saved geometry all
     * read their coordinates from it, and it outlives reconnects so fallbackToLastLocation can
     * reuse it.
     */
    protected Location lastLocation;

    /**
     * Set true by requestAddressFetch and cleared when AddressResultReceiver gets any result.
     * While it is true, onConnected starts the lookup again, so a reconnect during a lookup
     * repeats it.
     */
    protected boolean isFetchingAddress = false;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        receiver = new AddressResultReceiver(new Handler());
        buildApiClient();
        // Registered once per service instance and unregistered in onDestroy, while the client
        // connection is redone on every start.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }


    /**
     * If Play services does not report SUCCESS, apiClient stays null and nothing is broadcast;
     * only an exception here sends the location-service broadcast.
     */
    protected synchronized void buildApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            Intent intent = new Intent("com.droidteam.weather.location.service");
            sendBroadcast(intent);
        }
    }

    private void connectClient() {
        // Disconnecting first forces a fresh connect, and with it a fresh onConnected and a new
        // one-shot location request, even if the client was already connected.
        disconnectClient();
        if (apiClient == null)
            buildApiClient();
        if (apiClient != null)
            apiClient.connect();
    }

    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start reconnects, so each startService call yields at most one new fix.
        connectClient();
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Switching GPS on reconnects to get a new fix. Switching it off reuses lastLocation,
            // and does nothing if no fix has arrived yet.
            if (isGpsEnabled())
            	connectClient();
            else {
                fallbackToLastLocation();
            }
        }
    };

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
    	disconnectClient();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (context != null) {
            try {
                // Without permission no update is requested, but a pending lookup below still
                // restarts.
                if (hasLocationPermission(context)) {
                    LocationRequest mLocationRequest = LocationRequest.create();

                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // Interval of 10 seconds, limited to a single update
                    mLocationRequest.setInterval(10000);
                    mLocationRequest.setFastestInterval(1000);
                    // With a single update, the listener fires at most once per connection, so a
                    // further fix needs another connectClient.
                    mLocationRequest.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest,  this);

                } else {
                    DebugLog.loge("Location permission not granted");
                }

                // Resumes a lookup that was still open when the connection was rebuilt.
                if (isFetchingAddress)
                    requestAddressFetch();
            } catch (Exception e) {
            }
        }
    }

    @TargetApi(23)
    public boolean hasLocationPermission(Context ctx) {
        int permissionCheckFineLocation = ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheckCoarseLocation = ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionCheckFineLocation == PackageManager.PERMISSION_GRANTED
                && permissionCheckCoarseLocation == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects the same client; when that succeeds, the library calls onConnected again,
        // which requests a new fix.
        apiClient.connect();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Sends the same action as a successful lookup, without saving any address.
        disconnectClient();
        Intent intent = new Intent("com.droidteam.weather.location.service");
        sendBroadcast(intent);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Each fix overwrites lastLocation before the lookup starts, so both the intent
            // service and the web fallback work on this fix.
            lastLocation = location;
            requestAddressFetch();
        }
    }

    private void fallbackToLastLocation(){
        if(lastLocation != null){
        	requestAddressFetch();
        }
    }

    public boolean isGpsEnabled() {
        LocationManager manager = null;
        boolean isGpsEnabled = false;
        try {
            manager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);
            // Any failure to read the provider state yields false, which providerReceiver treats
            // as GPS being off.
            isGpsEnabled = manager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {

        }

        return isGpsEnabled;
    }

    private void requestAddress(double latitude, double longitude) {
        try {
            // Without a network connection, no request is sent and nothing is broadcast.
            if (WeatherUtils.isNetworkConnected(LocationService.this)) {
                VolleyRequestHelper helper = new VolleyRequestHelper();
                // The reply comes back to this service through onSuccess, onError or
                // onErrorResponse.
                helper.requestGetWithErrorCodes(
                        UrlBuilder.buildReverseGeocodeUrl(latitude, longitude),
                        "GET_ADDRESS_FROM_LAT_LNG", true, LocationService.this,
                        RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notifyFailure();
    }

    @Override
    public void onSuccess(RequestType type, String content, String tag) {
        // Empty replies and other request types are ignored without a broadcast.
        if (type == RequestType.ADDRESS_DETAILS && content != null && !content.isEmpty()) {
            CurrentLocation addresses = parseAddressResponse(content);
            // An unparsable reply or an empty result list still broadcasts, but the stored address
            // stays as it was.
            if (addresses == null || addresses.getResults().isEmpty()) {
                Intent intent = new Intent("com.droidteam.weather.location.service");
                sendBroadcast(intent);
                return;
            }

            try {
                String completeAddress = addresses.getResults().get(0).getFormatted_address();
                String result = buildAddressString(addresses.getResults().get(0));

                // With GPS off, the short region-and-country text replaces the full formatted
                // address, for example "Bavaria, Germany" in place of a street address.
                if(!WeatherUtils.isGpsEnabled(context)){
                    completeAddress = result;
                }

                Address address = new Address();
                // Coordinates come from lastLocation, not from the geocoder reply, so the stored
                // point is the device fix itself.
                Geometry geometry = new Geometry(new com.ralretra.forecastpro.models.location.Location(lastLocation.getLatitude(),lastLocation.getLongitude()));
                address.setFormatted_address(completeAddress);
                address.setGeometry(geometry);

                // Saved before the broadcast, so code reacting to the action can already read the
                // new address.
                PreferenceHelper.saveObjectSPR(address,"KEY_OBJECT_ADDRESS", context);
                Intent intent = new Intent("com.droidteam.weather.location.service");
                sendBroadcast(intent);

                refreshNotification();
                WeatherUtils.refreshAllWidgets(context);
                // At most four fraction digits, trailing zeros dropped and a dot separator
                // whatever the device locale: 48.137154 becomes "48.1372" and 11.5 stays "11.5".
                DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
                GeoPlace place = new GeoPlace();
                place.latitude = df.format(lastLocation.getLatitude());
                place.longitude = df.format(lastLocation.getLongitude());
                place.full_address_name = completeAddress;
                place.short_address_name = result;
                // Only this web-geocoder path records the place in PlaceRepository; the
                // intent-service path in AddressResultReceiver does not.
                PlaceRepository.savePlace(this, place);
            } catch (Exception ignored) {

            }
        }
    }
    /**
     * Walks the components in their given order. "administrative_area_level_1" adds its long_name
     * and "country" adds ", " plus its long_name, so Bavaria followed by Germany gives "Bavaria,
     * Germany". With only a country the result is ", Germany", because trim strips only
     * whitespace, and with neither it is empty. Any exception while reading the components falls
     * back to the formatted address.
     */
    private String buildAddressString(AddressLocation address) {
        if(address == null){
            return "";
        }
        String result = "";
        try {
            StringBuilder addressBuilder = new StringBuilder();
            ArrayList<Components> addressRepresentations = address.address_components;
            for (int i = 0; i < addressRepresentations.size(); i++) {
                if (addressRepresentations.get(i).types.contains("administrative_area_level_1")) {
                    addressBuilder.append(addressRepresentations.get(i).long_name);
                }
                if (addressRepresentations.get(i).types.contains("country")) {
                    addressBuilder.append(", ").append(addressRepresentations.get(i).long_name);
                }
            }
            result = addressBuilder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            result = address.getFormatted_address();
        }
        return result;
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String message) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            notifyFailure();
        }
    }

    /**
     * Serves both Volley transport errors and reported error codes; the intent carries no extras,
     * so it is identical to the success broadcast.
     */
    private void notifyFailure() {
        Intent intent = new Intent("com.droidteam.weather.location.service");
        sendBroadcast(intent);
    }

    /**
     * Returns null for malformed JSON or any mapping error, which onSuccess handles like an empty
     * result.
     */
    private CurrentLocation parseAddressResponse(String content){
        CurrentLocation addressesContainer = null;
        try {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(content, JsonObject.class);

            TypeToken<CurrentLocation> typeToken = new TypeToken<CurrentLocation>() {
            };
            addressesContainer = gson.fromJson(json, typeToken.getType());
        } catch (Exception ex) {

        }
        return addressesContainer;
    }

    /**
     * Marks a lookup as pending and starts FetchAddressIntentService; the outcome arrives later in
     * AddressResultReceiver.
     */
    public void requestAddressFetch() {
        isFetchingAddress = true;
        startFetchService();
    }

    protected void startFetchService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.ralretra.forecastpro.RECEIVER", receiver);
            // The receiver and the fix travel as extras under these keys, so the intent service
            // has to read them under the same names.
            intent.putExtra("com.ralretra.forecastpro.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared for every result code and before lastLocation is checked, so a later
            // reconnect does not repeat a lookup that has already answered.
            isFetchingAddress = false;
            String addressOutput = resultData.getString("com.ralretra.forecastpro.RESULT_DATA_KEY");

            // Without a fix, the result is dropped and nothing is broadcast.
            if (lastLocation != null) {
                // 0 signals a successful address lookup
                if (resultCode == 0) {
                    if(addressOutput != null && !addressOutput.isEmpty()) {
                        Address address = new Address();
                        address.setFormatted_address(addressOutput);
                        Geometry geometry = new Geometry(new com.ralretra.forecastpro.models.location.Location(lastLocation.getLatitude(),lastLocation.getLongitude()));
                        address.setGeometry(geometry);
                        PreferenceHelper.saveObjectSPR(address,"KEY_OBJECT_ADDRESS", context);
                        Intent intent = new Intent("com.droidteam.weather.location.service");
                        sendBroadcast(intent);
                        refreshNotification();
                    }else{
                        // An empty success text counts as a failure and falls back to the web
                        // reverse geocoder.
                        requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                	DebugLog.loge("ERROR: " + addressOutput);
                    requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }

    public void refreshNotification() {
        WeatherUtils.refreshAllWidgets(this);
        // Widgets always refresh; the notification alarm is scheduled only when
        // KEY_NOTIFICATION_ONGOING is true.
        if(!PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",this))
            return;
        scheduleNotification();
    }

    private void scheduleNotification(){
        Intent mypackIntent = new Intent(this, NotificationService.class);
        AlarmManager mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for
        // NotificationService, so repeated calls keep a single alarm.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, mypackIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Repeats every 1000 * 60 * 30 = 1,800,000 ms, that is 30 minutes, starting now;
        // RTC_WAKEUP lets it wake the device.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),1000 * 60 * 30, pendingIntent);
        Intent intent = new Intent(this, NotificationService.class);
        // Also starts NotificationService directly, next to the alarm whose first trigger time is
        // the current moment.
        startService(intent);
    }
}
