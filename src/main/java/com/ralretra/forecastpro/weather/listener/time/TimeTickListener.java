package com.ralretra.forecastpro.weather.listener.time;

/** The clock: redraw the time (also on a time-format change), or a new day began. */
public interface TimeTickListener {
    void updateTime();

    void onDayChanged();
}
