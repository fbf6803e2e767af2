package com.ralretra.forecastpro.weather.listener.screen;

/**
 * The screen turning on or off, and the distance-unit change (dispatched by
 * weather.units.DistanceUnit as onWeatherUpdated).
 */
public interface ScreenStateListener {
    default void onScreenOn() {
    }

    default void onScreenOff() {
    }

    default void onWeatherUpdated() {
    }
}
