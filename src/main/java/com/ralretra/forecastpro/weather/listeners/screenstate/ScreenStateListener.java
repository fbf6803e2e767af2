package com.ralretra.forecastpro.weather.listeners.screenstate;

/** The distance unit changed: redraw wind and precipitation. */
public interface ScreenStateListener {
    void onLoadComplete();
}
