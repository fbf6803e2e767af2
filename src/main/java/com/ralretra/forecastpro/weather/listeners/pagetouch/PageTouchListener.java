package com.ralretra.forecastpro.weather.listeners.pagetouch;

/** The temperature unit changed: redraw temperatures. */
public interface PageTouchListener {
    void onLoadStart();
}
