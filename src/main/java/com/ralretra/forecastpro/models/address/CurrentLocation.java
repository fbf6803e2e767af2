/*
 * Wraps the result list; getResults returns the held list itself, not a copy.
 */
package com.ralretra.forecastpro.models.address;

import java.util.List;

/** A reverse-geocoding reply: {"results":[AddressLocation...]}. */
public class CurrentLocation {
    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
