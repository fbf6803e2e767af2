package com.ralretra.forecastpro.weather.units;

/** The time format (12/24 hours) changed: redraw the times shown. */
public interface TimeFormatListener {
    default void onTimeFormatChanged() {
    }
}
