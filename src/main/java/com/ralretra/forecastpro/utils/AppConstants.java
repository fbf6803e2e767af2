/*
 * Holds shared constants: the countries that have bundled local city data, and the app's screen
 * types.
 */
package com.ralretra.forecastpro.utils;

public interface AppConstants {


    /**
     * PlaceRepository matches these case-insensitively, and a matched name is also used as the
     * asset name read for that country.
     */
    String[] countryNames = {
        "Brazil",
        "China",
        "France",
        "Germany",
        "Indonesia",
        "Korea_South",
        "Malaysia",
        "Mexico",
        "Portugal",
        "Russia",
        "Spain",
        "Sweden",
        "Thailand",
        "Turkey",
        "Vietnam",
    };

    enum ScreenType {
        HOME, MANAGER_LOCATION, WEATHER_FORECAST
    }

}
