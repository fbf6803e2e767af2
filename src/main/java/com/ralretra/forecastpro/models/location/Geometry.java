/*
 * Holds the Location of an Address; getLocation returns the object given to the constructor.
 */
package com.ralretra.forecastpro.models.location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
