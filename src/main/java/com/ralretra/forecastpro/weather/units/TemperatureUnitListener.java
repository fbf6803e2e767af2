package com.ralretra.forecastpro.weather.units;

/** The temperature unit changed: redraw temperatures. */
public interface TemperatureUnitListener {
    default void onTemperatureUnitChanged() {
    }
}
