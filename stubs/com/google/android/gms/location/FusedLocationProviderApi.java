// Stand-in for Google Play services com.google.android.gms.location.FusedLocationProviderApi. With no Play services app
// to fuse fixes, it hands on to android.location.LocationManager: the freshest last known fix is delivered first, then
// updates (network provider; GPS too at high accuracy), until the request's number of updates is reached or the client
// disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    private static final String[] ALL = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final String[] COARSE = {LocationManager.NETWORK_PROVIDER};

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        final int[] remaining = {request.numUpdates};
        final android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (remaining[0] <= 0 || location == null) return;
                if (--remaining[0] == 0) manager.removeUpdates(this);
                listener.onLocationChanged(location);
            }
        };
        Location last = null;
        for (String provider : request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? ALL : COARSE) {
            try {
                if (!manager.getAllProviders().contains(provider)) continue;
                manager.requestLocationUpdates(provider, request.fastestInterval, 0f, relay, Looper.getMainLooper());
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            } catch (SecurityException | IllegalArgumentException e) {
                android.util.Log.w("FusedLocationApi", provider + ": " + e);
            }
        }
        client.addDisconnectAction(new Runnable() {
            @Override
            public void run() {
                remaining[0] = 0;
                manager.removeUpdates(relay);
            }
        });
        if (last != null) {
            final Location fix = last;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    relay.onLocationChanged(fix);
                }
            });
        }
    }
}
