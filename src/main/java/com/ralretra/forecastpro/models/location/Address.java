package com.ralretra.forecastpro.models.location;

import java.io.Serializable;

/**
 * A place (geocoder result, saved place or the current location). adView marks an ad page of the
 * place pager.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    public boolean isCurrentAddress;
    private boolean adView;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return adView;
    }

    public void setAdView(boolean adView) {
        this.adView = adView;
    }
}
