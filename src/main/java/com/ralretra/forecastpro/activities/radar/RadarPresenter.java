/*
 * Holds the saved addresses and the index of the one on screen. It turns that address's
 * coordinates, the stored radar layer and the unit preferences into a radar page through
 * RadarProvider, and sends it to the attached RadarView. Most methods read the address list from
 * LocalDataStore again before using it, so the index applies to the latest stored list. Each call
 * to the view is guarded by a getView() check, so calls made while no view is attached change
 * state but show nothing.
 */
package com.ralretra.forecastpro.activities.radar;

import android.content.Context;

import com.ralretra.forecastpro.base.Presenter;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.AppSettings;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.radar.RadarProvider;

import java.util.ArrayList;
import java.util.List;

public class RadarPresenter extends Presenter<RadarView> {
    private List<Address> addresses = new ArrayList<>();
    /**
     * Starts as the key passed in; after each selection it holds the joined latitude and longitude
     * of the address on screen.
     */
    private String locationKey = "";

    /**
     * Stay at 0,0 until an address is selected, so a refresh before that builds a page for 0,0.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private int addressIndex = 0;
    private Context context;
    private String temperatureUnit = "";
    private String distanceUnit = "";
    private AppSettings settings;

    public RadarPresenter(Context context, String locationKey) {
        this.locationKey = locationKey;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Reloads the unit preferences on every call so unit changes take effect; this also rebuilds
     * the view's temperature panel through showSettings.
     */
    public void refreshRadar() {
        loadUnitSettings();
        String url = RadarProvider.buildRadarPage(
                PreferenceHelper.getRadarType(context), latitude, longitude, settings);
        if (getView() != null) {
            getView().showRadarUrl(url);
        }
    }

    /**
     * An empty key selects the first address. Otherwise it searches for the address whose joined
     * coordinates equal the key; when none matches, no address is selected and no page is loaded.
     */
    public void restoreSelectedAddress() {
        loadUnitSettings();
        loadAddresses();
        if (addresses != null) {
            if(locationKey.isEmpty())
            {
                addressIndex = 0;
                selectAddress();
            }else {
                for (int i = 0; i < addresses.size(); i++) {
                    Address address = addresses.get(i);
                    if (address != null) {
                        // Addresses whose coordinates cannot be read throw here and are skipped.
                        try {
                            String locKey = WeatherUtils.joinWithComma(
                                    address.getGeometry().getLocation().getLat(),
                                    address.getGeometry().getLocation().getLng());
                            if (locKey.equals(locationKey)) {
                                addressIndex = i;
                                selectAddress();
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    public void loadAddresses() {
        addresses = LocalDataStore.getAddressList(context);
        if (getView() != null) {
            if (addresses != null) {
                // The next and previous arrows are shown only when there are two or more
                // addresses.
                if (addresses.size() > 1) {
                    getView().setNavigationButtonsVisible(true);
                } else {
                    getView().setNavigationButtonsVisible(false);
                }
            }
        }
    }

    public void selectAddress() {
        try {
            if (!addresses.isEmpty()) {
                // Clamps an index past the end to the last address, e.g. index 3 with two
                // addresses becomes 1; an empty list selects nothing.
                if (addressIndex >= addresses.size()) addressIndex = addresses.size() - 1;
                addresses = LocalDataStore.getAddressList(context);
                Address address = addresses.get(addressIndex);
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                locationKey = WeatherUtils.joinWithComma(latitude, longitude);
                // Loads the radar page before the address label is updated.
                refreshRadar();
                if (getView() != null) {
                    getView().showAddress(address);
                }
            }
        } catch (Exception e) {
        }
    }

    public String getFirstAddressName() {
        addresses = LocalDataStore.getAddressList(context);
        // Returns an empty string when no address is saved.
        if (!addresses.isEmpty())
            return addresses.get(0).getFormatted_address();
        return "";
    }

    public void selectAddressByName(String formattedAddress) {
        loadAddresses();
        if (addresses != null && formattedAddress != null) {
            if (getView() != null) {
                for (int i = 0; i < addresses.size(); i++) {
                    // If no name matches, the previous index is kept, and selectAddress clamps it
                    // to the list.
                    if (formattedAddress.equals(addresses.get(i).getFormatted_address())) {
                        addressIndex = i;
                        break;
                    }
                }
                selectAddress();
            }
        }
    }

    public void showNextAddress() {
        addresses = LocalDataStore.getAddressList(context);
        if (addresses != null && !addresses.isEmpty()) {
            if (getView() != null) {
                // Wraps around from the last address to the first, e.g. with three addresses index
                // 2 becomes 0.
                if (addressIndex < addresses.size() - 1) addressIndex++;
                else addressIndex = 0;
                selectAddress();
            }
        }
    }

    public void showPreviousAddress() {
        addresses = LocalDataStore.getAddressList(context);
        if (addresses != null && !addresses.isEmpty()) {
            if (getView() != null) {
                // Wraps around from the first address to the last, e.g. with three addresses index
                // 0 becomes 2.
                if (addressIndex > 0) addressIndex--;
                else addressIndex = addresses.size() - 1;
                selectAddress();
            }
        }
    }

    /**
     * The preferences are stored as strings, and parseBoolean returns false for anything other
     * than "true", including null, which falls back to C and Mph.
     */
    private void loadUnitSettings(){
        if(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)))
            temperatureUnit = "F";
        else
            temperatureUnit = "C";
        if(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context)))
            distanceUnit = "Kmh";
        else
            distanceUnit = "Mph";
        settings = new AppSettings(temperatureUnit, distanceUnit);
        if (getView() != null) {
            getView().showSettings(settings);
        }
    }
}
