/*
 * Immutable coordinate pair: both values are set once in the constructor and only read after that,
 * with no setters.
 */
package com.ralretra.forecastpro.models.location;

import java.io.Serializable;

/** Latitude and longitude in degrees. */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
