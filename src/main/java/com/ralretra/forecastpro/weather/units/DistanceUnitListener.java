package com.ralretra.forecastpro.weather.units;

/** The distance unit changed: redraw wind and precipitation. */
public interface DistanceUnitListener {
    default void onDistanceUnitChanged() {
    }
}
