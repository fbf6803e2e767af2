package com.ralretra.forecastpro.models.radar;

/** One band of the radar temperature scale, in °C. */
public class RadarModel {
    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
