/*
 * Persists and retrieves app data as JSON strings in shared preferences: city lists, previously
 * searched addresses with two lookup indexes, and weather entities cached by coordinates or by
 * time. Each save reads a whole stored JSON object, adds or replaces entries, and writes the whole
 * string back. searchLocal runs searchAddressHaveBeenSearchedInLocal, getFamousCities and
 * getLocalCities on a background thread and filters names with isMatch. It can only find what
 * saveAddressSearched and the insert methods stored earlier. Parse failures on read are caught and
 * give empty lists, an empty JSONObject or null instead of an exception.
 */
package com.ralretra.forecastpro.database;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.ralretra.forecastpro.models.FamousCity;
import com.ralretra.forecastpro.models.LocalCity;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.location.Geometry;
import com.ralretra.forecastpro.models.location.Location;
import com.ralretra.forecastpro.models.search.SearchAddress;
import com.ralretra.forecastpro.models.search.SearchAddressEntity;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.utils.WeatherUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataStore {
    private static LocalDataStore instance;

    /**
     * Creates the instance lazily on the first call and returns the same one afterwards.
     */
    public static LocalDataStore getInstance() {
        if (instance == null)
            instance = new LocalDataStore();
        return instance;
    }

    /**
     * Get address list in preferences
     */
    public static List<Address> getAddressList(Context context) {
        try {
            // When enabled, the current-location entry always comes first, ahead of the saved
            // addresses from Preference.
            List<Address> addresses = new ArrayList<>();
            // add current address
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                // Reached only when the flag is true; getBooleanSPR returns false if the flag was
                // never saved.
                Address currentAddress = getCurrentAddress(context);
                // A stored address without geometry counts as missing, so an empty placeholder
                // marked as the current address holds its slot in the list.
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                addresses.add(currentAddress);
            }
            // add saved addresses
            addresses.addAll(Preference.getAddressList(context));
            return addresses;
        } catch (Exception e) {
            // Any failure, including a parse error in either stored source, gives an empty list
            // instead of a partial one.
            DebugLog.loge(e);
            return new ArrayList<>();
        }
    }

    /**
     * Reads the current address stored as JSON under KEY_OBJECT_ADDRESS in the default
     * preferences. Returns null when nothing usable is stored or any exception is raised.
     */
    public static Address getCurrentAddress(Context context) {
        Address address = null;
        try {
            Type type = new TypeToken<Address>() {
            }.getType();
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return address;
    }

    /**
     * init local cities data
     */
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";

    /**
     * Replaces the whole stored list with the given one. A null context or list leaves the stored
     * data unchanged.
     */
    public void insertLocalCities(Context context, List<LocalCity> cities) {
        if (context == null || cities == null) {
            return;
        }
        String json = new Gson().toJson(cities);
        SharedPreference.setString(context, LOCAL_CITIES, json);
    }

    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";

    /**
     * Same as insertLocalCities, but for famous cities stored under their own key.
     */
    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context == null || cities == null) {
            return;
        }
        String json = new Gson().toJson(cities);
        DebugLog.logd("cities: " + cities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, json);
    }

    /**
     * Returns a new empty list when the context is null or nothing is stored. Only a
     * JsonSyntaxException is turned into an empty list here; other exceptions reach the caller,
     * unlike getFamousCities, which catches all.
     */
    public List<LocalCity> getLocalCities(Context context) {
        try {
            List<LocalCity> cities = new ArrayList<>();

            if (context != null) {
                String json = SharedPreference.getString(context, LOCAL_CITIES, "");
                if (!json.isEmpty()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<LocalCity>>() {
                    }.getType();
                    if (!json.isEmpty()) {
                        cities = gson.fromJson(json, type);
                    }
                }
            }
            return cities;
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Works like getLocalCities, but any exception is logged and yields an empty list.
     */
    public List<FamousCity> getFamousCities(Context context) {
        try {
            List<FamousCity> cities = new ArrayList<>();

            if (context != null) {
                String json = SharedPreference.getString(context, FAMOUS_CITIES, "");
                if (!json.isEmpty()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<FamousCity>>() {
                    }.getType();
                    if (!json.isEmpty()) {
                        cities = gson.fromJson(json, type);
                    }
                }
            }
            return cities;
        } catch (Exception e) {
            DebugLog.loge(e);
            return new ArrayList<>();
        }
    }


    /**
     * Searches previously searched addresses, famous cities and local cities
     * in the background and reports the matches to the listener.
     */
    public void searchLocal(final Context context, final String txtSearch, final SearchLocalListener listener) {
        // executeParallel runs the task on the parallel thread pool, so searches do not queue
        // behind other tasks. doInBackground runs off the main thread and onPostExecute runs back
        // on it.
        AsyncTaskCompat.executeParallel(new AsyncTask<Object, Object, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Object... params) {
                // Results are appended in a fixed order: previously searched addresses, then
                // famous cities, then local cities. The same place can appear more than once.
                List<Address> searchAddress = new ArrayList<>();
                //search address have been searched in local
                searchAddressHaveBeenSearchedInLocal(context, txtSearch, searchAddress);

                // local
                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);

                // Each matching city becomes an Address with only a formatted name and a geometry
                // built from its latitude and longitude.
                for (int i = 0; i < famousCities.size(); i++) {
                    // Only the search text has its diacritics removed before matching; search_name
                    // is compared as stored.
                    if (isMatch(famousCities.get(i).search_name,
                            WeatherUtils.removeDiacritics(txtSearch))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude
                                , famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        searchAddress.add(address);
                    }
                }

                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name,
                            WeatherUtils.removeDiacritics(txtSearch))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude
                                , localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        searchAddress.add(address);
                    }
                }
                return searchAddress;
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                super.onPostExecute(addresses);
                // A null listener drops the results; otherwise the listener gets the original,
                // unmodified search text with them.
                if (listener != null)
                    listener.onSuccess(txtSearch, addresses);
            }
        });
    }

    /**
     * Appends to searchAddress the saved search results whose stored name or stored search keyword
     * matches keySearch. Both indexes map a text to a result key in the ADDRESS_SEARCHED object.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String keySearch, List<Address> searchAddress) {
        try {
            JSONObject rootData = getAddressSearched(context);
            Gson gson = new Gson();
            // Collects matching result keys, so a result reached both by its name and by a keyword
            // is added only once.
            HashSet<String> hashSet = new HashSet<>();
            // search in map name search
            String jsonMapName = SharedPreference
                    .getString(context, ADDRESS_NAME_SEARCH, "{}");
            // search in map key search
            String jsonKeySearch = SharedPreference
                    .getString(context, ADDRESS_KEY_SEARCH, "{}");

            JSONObject mapAddressName = new JSONObject(jsonMapName);
            JSONObject mapKeySearch = new JSONObject(jsonKeySearch);

            // get all key match
            for (Iterator<String> iter = mapAddressName.keys(); iter.hasNext(); ) {
                String key = iter.next();
                // saveAddressSearched stored these keys without diacritics, and the search text is
                // stripped the same way before isMatch.
                if (isMatch(key, WeatherUtils.removeDiacritics(keySearch))) {
                    hashSet.add(mapAddressName.getString(key));
                }
            }

            for (Iterator<String> iter = mapKeySearch.keys(); iter.hasNext(); ) {
                String key = iter.next();
                if (isMatch(key, WeatherUtils.removeDiacritics(keySearch))) {
                    hashSet.add(mapKeySearch.getString(key));
                }
            }

            DebugLog.loge("hashSet: " + hashSet);

            // Each key is looked up in the full saved-results object and turned into an Address
            // with a name and a location.
            for (String key : hashSet) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    SearchAddressEntity search = gson.fromJson(String.valueOf(
                            rootData.getJSONObject(key)), type);
                    Address address = new Address();
                    Location location = new Location(search.latitude
                            , search.longitude);
                    address.setFormatted_address(search.address_name);
                    address.setGeometry(new Geometry(location));
                    searchAddress.add(address);
                } catch (JSONException e) {
                    // A key with no entry in the saved results throws JSONException and is skipped
                    // without stopping the loop.
                    DebugLog.loge(e);
                }
            }
        } catch (Exception e) {
            // Any other failure, such as malformed stored JSON, ends the search with whatever was
            // appended so far.
            DebugLog.loge(e);
        }
    }

    /**
     * Tests, ignoring case, whether keysearch starts a space-separated word of str by putting a
     * space before str and before the trimmed keysearch. For str "Ho Chi Minh" and keysearch
     * "chi", " ho chi minh" contains " chi", so it matches, while "hi" does not. An empty or blank
     * keysearch matches every str, and str must not be null.
     */
    private boolean isMatch(String str, String keysearch) {
        String preStr = " " + str.toLowerCase();
        return preStr.contains(" " + keysearch.toLowerCase().trim());
    }

    /**
     * save address have been searched
     * structure data search
     * {
     * "21.34343ll31.424224342":{ }
     * }
     */
    private final static String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    /**
     * Maps a diacritic-free address name to the result key of that address.
     */
    private final static String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    /**
     * Maps a diacritic-free search keyword to a result key.
     */
    private final static String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    /**
     * Merges the results of one search into the three stored objects. It reads all three first and
     * writes them only after every result is added, so an exception while building them writes
     * nothing.
     */
    public void saveAddressSearched(Context context, SearchAddress address) {
        try {
            // Returns early on a null context, address or results list. An empty results list
            // still rewrites the three objects unchanged.
            if (context == null || address == null || address.results == null) {
                return;
            }
            String snapshot = SharedPreference.getString(context, ADDRESS_SEARCHED
                    , "{}");
            String snapshotName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH
                    , "{}");
            String snapshotKeywordSearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH
                    , "{}");
            JSONObject rootData = new JSONObject(snapshot);
            JSONObject mapAddressName = new JSONObject(snapshotName);
            JSONObject mapKeySearch = new JSONObject(snapshotKeywordSearch);
            // save address gson to json object
            for (int i = 0; i < address.results.size(); i++) {
                // Each result is stored whole as JSON, keyed by its latitude and longitude joined
                // with "ll". A result with the same coordinates overwrites the older entry.
                String searchAddress = new Gson().toJson(address.results.get(i));
                // put data to results
                String key = address.results.get(i).latitude
                        + "ll" + address.results.get(i).longitude;
                rootData.put(key.trim(), new JSONObject(searchAddress));
                // put address name to map
                mapAddressName.put(WeatherUtils
                        .removeDiacritics(address.results.get(i).address_name), key.trim());
                // put address keyword search to map
                mapKeySearch.put(WeatherUtils
                        .removeDiacritics(address.key), key.trim());
            }
            // All results of one search share the keyword address.key, so after the loop that
            // keyword points only to the last result's key.
            DebugLog.logd("rootData: " + rootData);
            DebugLog.logd("mapAddressName: " + mapAddressName);
            DebugLog.logd("mapKeySearch: " + mapKeySearch);
            // save root data
            SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
            // save map name
            SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
            // save map key search
            SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns the saved-results object, or an empty JSONObject when the context is null or the
     * stored text does not parse.
     */
    public JSONObject getAddressSearched(Context context) {
        try {
            if (context != null) {
                String snapshot = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                return new JSONObject(snapshot);
            }
        } catch (Exception e) {
        }
        return new JSONObject();
    }

    /**
     * searchLocal calls this on the main thread with the query text and its matches.
     */
    public interface SearchLocalListener {
        void onSuccess(String keySearch, List<Address> addresses);
    }

    /**
     * Stores the raw string as a JSON string value under lat + "," + lng, using the two values
     * exactly as they print, without parsing them. Null or empty data is ignored.
     */
    public void saveWeatherData(Context context, Object lat, Object lng, String data) {
        if (context == null || data == null || data.isEmpty())
            return;
        try {
            String snapshot = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject dataObj = new JSONObject(snapshot);
            dataObj.put(lat + "," + lng, data);
            SharedPreference.setString(context, WEATHER_DATA, dataObj.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * structure
     * {
     * "22.43342323,21.254345643" : { }
     * }
     */
    private final static String WEATHER_DATA = "WEATHER_DATA";

    /**
     * Stores the entity as a nested JSON object. Both coordinates are parsed to Double first, so
     * the key has one form whatever type is passed: an Integer 21 and the String "21.0" both give
     * "21.0". A value that is not a number throws, the error is logged, and nothing is saved.
     */
    public void saveWeatherData(Context context, Object lat, Object lng, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) {
            return;
        }
        try {
            String snapshot = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject rootData = new JSONObject(snapshot);

            Double dlat = Double.parseDouble(String.valueOf(lat));
            Double dlng = Double.parseDouble(String.valueOf(lng));

            String key = dlat + "," + dlng;
            DebugLog.logd("saveWeatherData: " + key);
            // serialize weather entity to json object
            String weatherData = new Gson().toJson(weatherEntity);
            rootData.put(key, new JSONObject(weatherData));

            // save weather data
            SharedPreference.setString(context, WEATHER_DATA, rootData.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Same as the coordinate overload, but uses the given key as is.
     */
    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) {
            return;
        }
        try {
            String snapshot = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject rootData = new JSONObject(snapshot);

            DebugLog.logd("saveWeatherData: " + key);
            // serialize weather entity to json object
            String weatherData = new Gson().toJson(weatherEntity);
            rootData.put(key, new JSONObject(weatherData));

            // save weather data
            SharedPreference.setString(context, WEATHER_DATA, rootData.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    /**
     * Builds the key the same way as the coordinate overload of saveWeatherData. Returns the
     * parsed entity, or null when the context is null, the key is absent or anything fails.
     */
    public WeatherEntity getWeatherData(Context context, Object lat, Object lng) {
        if (context == null) {
            return null;
        }
        try {
            String snapshot = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject rootData = new JSONObject(snapshot);

            Double dlat = Double.parseDouble(String.valueOf(lat));
            Double dlng = Double.parseDouble(String.valueOf(lng));

            String key = dlat + "," + dlng;

            if (rootData.has(key)) {
                DebugLog.logd("Exist data for: " + key);
                Gson gson = new Gson();
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();
                // String.valueOf gives JSON text both for a nested object and for a raw string
                // stored by the String-data overload.
                return gson.fromJson(String.valueOf(rootData.get(key)), type);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Looks up an entity by the exact key given. Returns null on a null context, a missing key or
     * any failure.
     */
    public WeatherEntity getWeatherData(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            String snapshot = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject rootData = new JSONObject(snapshot);

            if (rootData.has(key)) {
                DebugLog.logd("Exist data for: " + key);
                Gson gson = new Gson();
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();
                return gson.fromJson(String.valueOf(rootData.get(key)), type);
            }
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * Holds hourly entities in one JSON object keyed by String.valueOf of the time passed in.
     */
    private final static String HOURLY_WEATHER_DATA_BY_TIME = "HOURLY_WEATHER_DATA_BY_TIME";

    /**
     * Adds or replaces the entity for that time. Reads must pass the same value in the same form:
     * a Long 5 and a String "5" share a key, but a Double 5.0 gives "5.0".
     */
    public void saveHourlyWeatherData(Context context, Object time, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null)
            return;
        try {
            String snapshot = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject rootData = new JSONObject(snapshot);
            String key = String.valueOf(time);
            DebugLog.logd("saveWeatherData: " + key);
            // serialize weather entity to json object
            String weatherData = new Gson().toJson(weatherEntity);
            rootData.put(key, new JSONObject(weatherData));
            // save weather data
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootData.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns the entity saved for that time, or null when none exists, the context is null or
     * parsing fails.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object time) {
        if (context == null)
            return null;
        try {
            String snapshot = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject rootData = new JSONObject(snapshot);
            String key = String.valueOf(time);
            if (rootData.has(key)) {
                DebugLog.logd("Exist data for: " + key);
                Gson gson = new Gson();
                Type type = new TypeToken<WeatherEntity>() {
                }.getType();
                return gson.fromJson(String.valueOf(rootData.get(key)), type);
            }
        } catch (Exception e) {

        }
        return null;
    }
}
