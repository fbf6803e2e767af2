package com.ralretra.forecastpro.models;

/** Display units for the radar: temperature "C"/"F", wind speed "Kmh"/"Mph". */
public class AppSettings {
    public String temperature;
    public String windSpeed;

    public AppSettings(String temperatureUnit, String windSpeedUnit) {
        this.temperature = temperatureUnit;
        this.windSpeed = windSpeedUnit;
    }
}
