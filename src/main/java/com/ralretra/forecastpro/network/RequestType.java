package com.ralretra.forecastpro.network;

/**
 * What a request is for; handed back with its result so one listener can tell its replies apart.
 */
public enum RequestType {
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    NOTIFI_TEMP_WEATHER,
    LOCATION_REQUEST,
    ADDRESS_DETAILS,
    CURRENT_LOCATION_IP
}
