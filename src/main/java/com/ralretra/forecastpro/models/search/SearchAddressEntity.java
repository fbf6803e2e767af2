/*
 * One found place with its display name, country and coordinates.
 */
package com.ralretra.forecastpro.models.search;

public class SearchAddressEntity {
    public String address_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
