package com.ralretra.forecastpro.weather.listeners.timetick;

/** The time format changed (onUnitChanged), or the shown clock needs redrawing (onDataRefresh). */
public interface TimeTickListener {
    void onUnitChanged();

    void onDataRefresh();
}
