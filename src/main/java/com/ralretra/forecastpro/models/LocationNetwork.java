/*
 * Holds an IP-location result with getters only; the private fields have no setters here, so any
 * field left unfilled reads as null or 0.0.
 */
package com.ralretra.forecastpro.models;

/** An IP-location reply: {"city", "country", "country_code", "latitude", "longitude"}. */
public class LocationNetwork {
    private String city;
    private String country;
    public String country_code;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
