/*
 * One forecast day: it inherits every current-conditions reading from Currently and adds sunrise,
 * sunset and the day's temperature extremes.
 */
package com.ralretra.forecastpro.models.weather;

/** One day of the forecast, in the units of {@link Currently}. */
public class DataDay extends Currently {
    /**
     * Epoch seconds like the inherited time, so multiply by 1000 for millisecond APIs.
     */
    private long sunriseTime;
    private long sunsetTime;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }
}
