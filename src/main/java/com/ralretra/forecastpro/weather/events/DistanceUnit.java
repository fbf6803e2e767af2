package com.ralretra.forecastpro.weather.events;

/** The lock screen's name for {@link com.ralretra.forecastpro.weather.units.DistanceUnit}. */
public class DistanceUnit extends com.ralretra.forecastpro.weather.units.DistanceUnit {
}
