package com.ralretra.forecastpro.network;

import android.content.Context;

public class LocationDetector {
    private final ResultListener listener;

    public LocationDetector(ResultListener listener) {
        this.listener = listener;
    }

    // Geolocates this device by its IP address; the reply is plain JSON (country_code, city, country, latitude, longitude)
    public void detectLocation(Context context) {
        new VolleyRequestHelper().requestGetSimple(context, UrlBuilder.buildIpLocationUrl(), "DETECT_LOCATION_IP", false, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object data) {
                if (success)
                    listener.onSuccess(RequestType.CURRENT_LOCATION_IP, String.valueOf(data), "");
                else
                    listener.onError(RequestType.CURRENT_LOCATION_IP, 102, String.valueOf(data));
            }
        });
    }
}
