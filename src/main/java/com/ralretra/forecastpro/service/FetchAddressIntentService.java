/*
 * Turns a Location passed in an intent into address text and sends it to the ResultReceiver from
 * the same intent. The Android Geocoder is asked for one result; its lines are joined into a full
 * name, and its last two lines into a short one. The text chosen by GPS state is sent with code 0
 * and then cached through PlaceRepository under the coordinates rounded to four decimals. When the
 * geocoder returns nothing, or a later step throws, the cached place for those coordinates is sent
 * instead, or code 1 when none exists.
 */
package com.ralretra.forecastpro.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.ralretra.forecastpro.utils.PlaceRepository;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Replaced from each intent; sendResult sends through whichever receiver it holds.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Location location;
        try {
            // If reading the extra throws, the method returns and nothing is sent back.
            location = intent.getParcelableExtra("com.ralretra.forecastpro.LOCATION_DATA_EXTRA");
        } catch (Exception exx) {
            return;
        }

        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            resultReceiver = intent.getParcelableExtra("com.ralretra.forecastpro.RECEIVER");

            List<Address> addresses = null;
            try {
                // Asks for at most one match. IOException (no network or geocoder service) and
                // IllegalArgumentException (coordinates out of range) are swallowed, leaving
                // addresses null so the cache fallback below runs.
                addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        1);
            } catch (IOException ioException) {
            } catch (IllegalArgumentException illegalArgumentException) {
            }

            // US symbols keep a dot as the decimal separator whatever the device locale, so keys
            // written here match those read in resolveAddress. Example: 21.028511 formats as
            // "21.0285", and 10.5 as "10.5" because # drops trailing zeros.
            DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));

            if (addresses == null || addresses.size() == 0) {
                resolveAddress(location);
                return;
            }

            Address address = addresses.get(0);

            List<String> addressFragments = new ArrayList<>();
            List<String> lastAddressFragments = new ArrayList<>();

            try {
                // The upper bound is inclusive. getMaxAddressLineIndex returns -1 when there are
                // no lines, so the loop then does not run. An exception ends collection and keeps
                // the lines gathered so far.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
            } catch (Exception e) {
            }

            // With two lines or fewer the short list stays empty and shortAddressName is "".
            // Example: lines A, B, C, D give the short name "C, D".
            if (addressFragments.size() > 2) {
                lastAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                lastAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
            }

            String addressName = TextUtils.join(", ", addressFragments);
            String shortAddressName = TextUtils.join(", ", lastAddressFragments);

            // With GPS off the short name is sent even when it is empty.
            if (!WeatherUtils.isGpsEnabled(this)) {
                sendResult(0, shortAddressName);
            } else {
                sendResult(0, addressName);
            }

            GeoPlace place = new GeoPlace();
            place.latitude = df.format(location.getLatitude());
            place.longitude = df.format(location.getLongitude());
            place.full_address_name = addressName;
            place.short_address_name = shortAddressName;

            // Saved after sending, so a later lookup for the same rounded coordinates can fall
            // back to it.
            PlaceRepository.savePlace(this, place);
        } catch (Exception ex) {
            // Fall back to a place saved earlier for these coordinates
            try {
                resolveAddress(location);
            } catch (Exception e) {
            }
        }
    }

    private void resolveAddress(Location location) {
        DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));

        // The keys use the same four-decimal format as the save, so fixes that round to the same
        // values share one cached place.
        GeoPlace place = PlaceRepository.loadPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherUtils.isGpsEnabled(this)) {
                sendResult(0, place.short_address_name);
            } else {
                sendResult(0, place.full_address_name);
            }
        } else {
            sendResult(1, "No address found");
        }
    }

    // resultCode 0 delivers an address, 1 reports that none was found
    private void sendResult(int resultCode, String addressName) {
        Bundle bundle = new Bundle();
        bundle.putString("com.ralretra.forecastpro.RESULT_DATA_KEY", addressName);
        resultReceiver.send(resultCode, bundle);
    }
}
