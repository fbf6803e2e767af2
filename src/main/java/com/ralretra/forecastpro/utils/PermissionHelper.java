/*
 * Checks and requests the runtime permissions for phone state and location, through one lazily
 * created shared instance.
 */
package com.ralretra.forecastpro.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private static PermissionHelper instance;
    /**
     * Creates the instance on first use and returns that same instance on every later call.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    @TargetApi(23)
    public boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPhoneStatePermission(Context context) {
        // Only an Activity can show the request dialog, so with any other context nothing happens.
        // The result reaches that Activity's permission callback with request code 1010.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions(
                    (Activity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1010
            );
        }
    }

    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // True only when both fine and coarse location are granted; if either is missing the
        // result is false.
        return (fineLocation == PackageManager.PERMISSION_GRANTED) && (coarseLocation == PackageManager.PERMISSION_GRANTED);
    }
}
