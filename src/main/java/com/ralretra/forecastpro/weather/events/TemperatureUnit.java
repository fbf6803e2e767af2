package com.ralretra.forecastpro.weather.events;

/** The lock screen's name for {@link com.ralretra.forecastpro.weather.units.TemperatureUnit}. */
public class TemperatureUnit extends com.ralretra.forecastpro.weather.units.TemperatureUnit {
}
