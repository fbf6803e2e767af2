package com.ralretra.forecastpro.weather.events;

/** The lock screen's name for {@link com.ralretra.forecastpro.weather.units.TimeFormat}. */
public class TimeFormat extends com.ralretra.forecastpro.weather.units.TimeFormat {
}
