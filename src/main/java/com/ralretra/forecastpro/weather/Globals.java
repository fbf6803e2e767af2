package com.ralretra.forecastpro.weather;

import com.ralretra.forecastpro.weather.units.UnitListeners;

/** The radar drawer's names for {@link WeatherSettings}. */
public class Globals extends WeatherSettings {
    public static final String feedbackEmail = FEEDBACK_EMAIL;
    public static final UnitListeners temperatureUnitListener = TemperatureUnit.LISTENERS;
    public static final UnitListeners distanceUnitListener = DistanceUnit.LISTENERS;
    public static final UnitListeners timeFormatListener = TimeFormat.LISTENERS;
}
