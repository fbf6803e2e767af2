package com.ralretra.forecastpro.models;

/** A city of the user's own country; search_name has no diacritics. */
public class LocalCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
