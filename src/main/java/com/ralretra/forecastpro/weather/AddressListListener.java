package com.ralretra.forecastpro.weather;

/** The saved places were added to or removed from. */
public interface AddressListListener {
    void onAddressListChanged();
}
