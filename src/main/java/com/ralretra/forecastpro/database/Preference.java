/*
 * Keeps the user's saved addresses as one JSON array under WEATHER_LIST in a private preferences
 * file. Each change loads the whole list with getAddressList, edits it and writes all of it back
 * with saveDataBase.
 */
package com.ralretra.forecastpro.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralretra.forecastpro.models.location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {

    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";


    public static void saveDataBase(Context context, List<Address> addressList) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(addressList);
        editor.putString(WEATHER_LIST, jsonFavorites);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static void addDataBase(Context context, Address address) {

        List<Address> addressList = getAddressList(context);
        if (addressList == null)
            addressList = new ArrayList<>();
        // There is no duplicate check, so adding the same address twice stores it twice.
        addressList.add(address);
        saveDataBase(context, addressList);
    }

    public static void removeDataBase(Context context, int position) {
        List<Address> addressList = getAddressList(context);
        if (addressList != null) {
            // An index outside the list throws IndexOutOfBoundsException, and nothing is saved.
            addressList.remove(position);
            saveDataBase(context, addressList);
        }
    }

    public static void removeAddressInDB(Context context, String addressName) {
        List<Address> addressList = getAddressList(context);
        if (addressList != null) {
            for (int i = 0; i < addressList.size(); i++) {
                // Removes only the first address whose formatted name equals addressName. The list
                // is saved again even when none matched.
                if (addressList.get(i).getFormatted_address().equals(addressName)) {
                    addressList.remove(i);
                    break;
                }
            }
            saveDataBase(context, addressList);
        }
    }

    /**
     * Returns a new mutable list, which is empty when nothing was ever saved.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        List<Address> addresses;
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (settings.contains(WEATHER_LIST)) {
            String jsonFavorites = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] favoriteItems = gson.fromJson(jsonFavorites,
                    Address[].class);

            // Arrays.asList is fixed-size, so it is copied into an ArrayList so that callers can
            // remove items from it.
            addresses = Arrays.asList(favoriteItems);
            addresses = new ArrayList<Address>(addresses);
        } else
            return new ArrayList<Address>();
        return (ArrayList<Address>) addresses;
    }
}
