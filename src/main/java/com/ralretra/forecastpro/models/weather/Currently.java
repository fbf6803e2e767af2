/*
 * Holds one set of weather readings behind getters only, with no setters or constructor logic.
 * DataDay extends it, so each forecast day also carries every one of these fields. It is
 * Serializable, so it can be passed as a whole between components.
 */
package com.ralretra.forecastpro.models.weather;

import java.io.Serializable;

/**
 * Current conditions. Times in epoch seconds, temperatures in °F, speeds in mph, precipitation in
 * inches, pressure in hPa, fractions 0..1.
 */
public class Currently implements Serializable {
    /**
     * Epoch seconds; multiply by 1000 before passing to Java's millisecond date APIs.
     */
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    /**
     * Kept as text, unlike the numeric readings, so it can't be used in arithmetic without
     * parsing.
     */
    private String uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getUvIndex() {
        return uvIndex;
    }
}
