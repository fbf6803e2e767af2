package com.ralretra.forecastpro.models;

/** A city of the bundled list offered in every country; search_name has no diacritics. */
public class FamousCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
