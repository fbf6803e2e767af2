package com.ralretra.forecastpro.weather.listener.page;

import android.view.View;

/**
 * A touch in a page of a pager, and the temperature-unit change (dispatched by
 * weather.units.TemperatureUnit as onWeatherFailed).
 */
public interface PageTouchListener {
    default void onPageTouch(View v, int position) {
    }

    default void onWeatherFailed() {
    }
}
