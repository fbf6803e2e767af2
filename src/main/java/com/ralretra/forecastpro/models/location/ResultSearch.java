/*
 * Holds the list of places; getResults returns that list itself, not a copy.
 */
package com.ralretra.forecastpro.models.location;

import java.util.List;

/** A geocoding reply: {"results":[Address...]}. */
public class ResultSearch {
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
