package com.ralretra.forecastpro.models;

/** A city of the user's own country, with the fields of {@link FamousCity}. */
public class LocalCity extends FamousCity {
}
