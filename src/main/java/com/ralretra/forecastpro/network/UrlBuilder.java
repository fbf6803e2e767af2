package com.ralretra.forecastpro.network;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.utils.WeatherUtils;

public class UrlBuilder {

    // The query travels through the same codec the replies use.
    private static String build(String path, String query) {
        return BaseApplication.getInstance().getString(R.string.server_base_url) + path + "?q=" + WeatherUtils.compressAndEncode(query);
    }

    public static String buildGeocodeUrl(String query) {
        return build("geocode", "address=" + WeatherUtils.urlEncode(query));
    }

    public static String buildReverseGeocodeUrl(double lat, double lng) {
        return build("geocode", "latlng=" + lat + "," + lng);
    }

    // time <= 0 asks for the forecast from now, otherwise for the day holding time (seconds)
    public static String buildWeatherUrl(double lat, double lng, long time, boolean extendHourly) {
        return build("forecast", "lat=" + lat + "&lng=" + lng + (time > 0 ? "&time=" + time : "") + (extendHourly ? "&extend=hourly" : ""));
    }

    public static String buildIpLocationUrl() {
        return BaseApplication.getInstance().getString(R.string.server_base_url) + "ip";
    }
}
