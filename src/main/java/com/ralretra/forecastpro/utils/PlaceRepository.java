/*
 * Caches geocoded places in shared preferences and fills the local database with city lists parsed
 * from delimited text. Places are kept as one JSON object under the GEO_PLACES key, keyed by a
 * "latitude,longitude" string. Writes happen on a background thread, while reads are synchronous.
 * City text is split into rows on "[dev]" and into fields on ';'. The rows become FamousCity or
 * LocalCity records that are handed to LocalDataStore in one batch. Errors are logged rather
 * than thrown.
 */
package com.ralretra.forecastpro.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.models.FamousCity;
import com.ralretra.forecastpro.models.GeoPlace;
import com.ralretra.forecastpro.models.LocalCity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaceRepository {
    /**
     * Returns at once while the write runs later, one save after another on the serial executor,
     * so a loadPlace called right afterwards may not see the new place yet.
     */
    public static void savePlace(final Context context, final GeoPlace place) {

        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                // Starts from an empty object when nothing has been stored yet.
                String placesJsonString = SharedPreference.getString(context, "GEO_PLACES", "{}");
                try {
                    JSONObject jsonRoot = new JSONObject(placesJsonString);
                    StringBuilder sbPlaceKey = new StringBuilder();
                    sbPlaceKey.append(place.latitude).append(",").append(place.longitude);
                    // A place already stored under the same coordinates is kept, and a later save
                    // for that key is ignored rather than overwriting it.
                    if (!jsonRoot.has(sbPlaceKey.toString().trim())) {
                        // Gson serializes the place, and the result is parsed again so it nests as
                        // a JSON object instead of a quoted string.
                        String placeJsonStr = new Gson().toJson(place);
                        JSONObject joPlace = new JSONObject(placeJsonStr);
                        DebugLog.loge("Save Place:\n" + joPlace.toString());
                        jsonRoot.put(sbPlaceKey.toString().trim(), joPlace);
                        SharedPreference.setString(context, "GEO_PLACES", jsonRoot.toString());
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


    }

    /**
     * Builds the same "latitude,longitude" key as savePlace, so the strings passed in must match
     * how the saved coordinates were printed. Returns null when the key is absent or parsing
     * fails.
     */
    public static GeoPlace loadPlace(Context context,String latitude,String longitude) {
        GeoPlace place = null;
        StringBuilder sbPlaceKey = new StringBuilder();
        String placesJsonString = SharedPreference.getString(context, "GEO_PLACES", "{}");
        sbPlaceKey.append(latitude).append(",").append(longitude);
        try {
            JSONObject jsonRoot = new JSONObject(placesJsonString);
            if (jsonRoot.has(sbPlaceKey.toString().trim())) {
                JSONObject joPlace = jsonRoot.getJSONObject(sbPlaceKey.toString().trim());
                // Gson needs the target type to rebuild a GeoPlace from the stored object.
                Type listType = new TypeToken<GeoPlace>() {
                }.getType();
                place = new Gson().fromJson(String.valueOf(joPlace), listType);
                DebugLog.loge("Get Place:\n"+joPlace);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return place;
    }

    /**
     * Fills in local cities for a supported country once. This happens only when the country is
     * listed in AppConstants.countryNames and the local city table is currently empty. The work
     * runs on the caller's thread.
     */
    public static void initLocalCitiesIfNeeded(final Context context, final String countryName) {


        try {

            if (context != null && countryName != null && !countryName.isEmpty()) {
                boolean supported = false;
                for (String country :
                        AppConstants.countryNames) {
                    if (country.equalsIgnoreCase(countryName)) {
                        supported = true;
                        break;
                    }
                }

                if (supported) {

                    List<LocalCity> cities = LocalDataStore.getInstance().getLocalCities(context);
                    if (cities == null || cities.isEmpty()) {
                        // The country name is also the asset that is read, so it must match the
                        // bundled file's name.
                        String jsonString = WeatherUtils.readAssetText(context, countryName);

                        insertLocalCities(context, jsonString);


                    }

                }


            }


        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // Rows are separated by "[dev]", fields by ';': 1 country, 2 city, 3 latitude, 4 longitude
    public static void insertFamousCities(final Context context, String csvString) {
        try {
            DebugLog.logd("insertFamousCities: \n" + csvString);
            if (context != null && csvString != null && !csvString.isEmpty()) {

                // For example, the row 1;"Vietnam";"Hanoi";"21.03";"105.85" gives city Hanoi,
                // country Vietnam and address "Hanoi, Vietnam". Field 0 is never read, and quotes
                // are stripped from each field.
                String[] lines = csvString.split("\\[dev\\]");
                List<FamousCity> cities = new ArrayList<FamousCity>();
                for (int i = 0; i < lines.length; i++) {
                    // A bad number or a row with fewer than five fields drops only that row.
                    try {
                        String[] rowData = lines[i].split("\\;");
                        String countryName = rowData[1].replaceAll("\"", "");
                        String cityName = rowData[2].replaceAll("\"", "");
                        String addressName = cityName + ", " + countryName;
                        double latitude = Double.parseDouble(rowData[3].replaceAll("\"", ""));
                        double longitude = Double.parseDouble(rowData[4].replaceAll("\"", ""));
                        // When the city and country names are equal, the name is written once:
                        // "Singapore" instead of "Singapore, Singapore".
                        if (cityName.equals(countryName)) {
                            addressName = countryName;
                        }
                        FamousCity city = new FamousCity();
                        city.address_name = addressName;
                        city.search_name = WeatherUtils.removeDiacritics(addressName);
                        city.city_name = cityName;
                        city.country_name = countryName;
                        city.latitude = latitude;
                        city.longitude = longitude;
                        cities.add(city);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        DebugLog.loge(e);
                    }
                }
                // All parsed rows are inserted in one call, even when some rows were skipped.
                LocalDataStore.getInstance().insertFamousCity(context, cities);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }


    }

    /**
     * Parses rows the same way as insertFamousCities but builds LocalCity records. The address is
     * always "city, country", even when both names are equal.
     */
    public static void insertLocalCities(final Context context, String csvString) {
        try {


            if (context != null && csvString != null && !csvString.isEmpty()) {

                String[] lines = csvString.split("\\[dev\\]");
                List<LocalCity> cities = new ArrayList<LocalCity>();
                for (int i = 0; i < lines.length; i++) {
                    try {
                        String[] rowData = lines[i].split("\\;");

                        String countryName = rowData[1].replaceAll("\"", "");
                        String cityName = rowData[2].replaceAll("\"", "");
                        String addressName = cityName + ", " + countryName;

                        double latitude = Double.parseDouble(rowData[3].replaceAll("\"", ""));

                        double longitude = Double.parseDouble(rowData[4].replaceAll("\"", ""));
                        LocalCity city = new LocalCity();
                        city.address_name = addressName;
                        city.search_name = WeatherUtils.removeDiacritics(addressName);
                        city.city_name = cityName;
                        city.country_name = countryName;
                        city.latitude = latitude;
                        city.longitude = longitude;
                        cities.add(city);
                    } catch (
                            NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        DebugLog.loge(e);
                    }
                }
                LocalDataStore.getInstance().insertLocalCities(context, cities);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }


    }
}
