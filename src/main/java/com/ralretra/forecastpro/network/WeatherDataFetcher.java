package com.ralretra.forecastpro.network;

public class WeatherDataFetcher {
    private final RequestType requestType;
    private final ResultListener listener;
    private String requestKey = "";
    private boolean requesting;
    private String runningTag;

    public WeatherDataFetcher(ResultListener listener) {
        this(RequestType.WEATHER_REQUEST, listener);
    }

    public WeatherDataFetcher(RequestType requestType, ResultListener listener) {
        this.requestType = requestType;
        this.listener = listener;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public void getWeatherData(double lat, double lng, long time) {
        request(UrlBuilder.buildWeatherUrl(lat, lng, time, false), "WEATHER_" + lat + "," + lng, requestType, requestKey);
    }

    public void getHourlyWeatherData(double lat, double lng, long time) {
        request(UrlBuilder.buildWeatherUrl(lat, lng, time, true), "WEATHER_HOURLY_" + lat + "," + lng, requestType, requestKey);
    }

    public void requestHourlyWeatherData(double lat, double lng, long time) {
        request(UrlBuilder.buildWeatherUrl(lat, lng, time, false), "WEATHER_DAY_" + lat + "," + lng + "," + time,
                RequestType.WEATHER_REQUEST_HOURLY, String.valueOf(time));
    }

    private void request(String url, final String tag, RequestType type, final String key) {
        if (requesting && tag.equals(runningTag)) {
            // the same request is still running: -101 keeps the screen as it is
            listener.onError(type, -101, key);
            return;
        }
        requesting = true;
        runningTag = tag;
        new VolleyRequestHelper().requestGetWithExtra(url, tag, false, new ResultListener() {
            @Override
            public void onSuccess(RequestType type, String response, String extra) {
                done(tag);
                listener.onSuccess(type, response, extra);
            }

            @Override
            public void onError(RequestType type, int errorCode, String message) {
                done(tag);
                listener.onError(type, errorCode, key.isEmpty() ? message : key);
            }
        }, type, key);
    }

    private void done(String tag) {
        if (tag.equals(runningTag))
            requesting = false;
    }
}
