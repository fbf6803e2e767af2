package com.ralretra.forecastpro.models.weather;

/** One hour of the forecast: the same fields as {@link Currently}. */
public class DataHour extends Currently {
}
