package com.ralretra.forecastpro.models;

/**
 * The first-run setup choices. precipitationUnit: 0 mm, 1 inch; windSpeedUnit: 0 km/h, 1 mph,
 * 2 m/s; pressureUnit: 0 mmHg, 1 hPa, 2 atm, 3 mbar.
 */
public class Settings {
    public boolean isTimeFormat12;
    public boolean isTemperatureF;
    public boolean isDistanceKm;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
    public boolean isLockScreen;
    public int precipitationUnit;
    public int windSpeedUnit;
    public int pressureUnit;
}
