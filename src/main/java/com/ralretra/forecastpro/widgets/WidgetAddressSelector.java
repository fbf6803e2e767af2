/*
 * Picks which saved address each widget shows and steps through the address list, keeping each
 * widget's choice in WidgetStateStore as a "lat,lng" id plus a list position. selectAddress reads
 * the list from LocalDataStore, drops a head entry that has no coordinates, clamps the requested
 * position and saves it. nextAddress and previousAddress read the saved position, move one step
 * with wraparound, save it, and ask all widgets to redraw. getWeatherEntity returns the cached
 * forecast for a coordinate pair.
 */
package com.ralretra.forecastpro.widgets;

import android.content.Context;

import com.utility.DebugLog;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.weather.WeatherEntity;

import java.util.List;

public class WidgetAddressSelector {
    
    /**
     * Returns null when no address is left after the head check; the widget's state is then saved
     * with an empty id and position 0.
     */
    public Address selectAddress(Context context, int addressType, int appWidgetId) {
        String widgetAddressId = "";
        int widgetAddressPosition = -1;
        Address address = null;

        List<Address> addressList = LocalDataStore.getAddressList(context);
        // The current place has no coordinates before its first fix; the saved places are shown meanwhile.
        if (addressList.size() > 0 && addressList.get(0).getGeometry() == null) addressList.remove(0);

        if (addressList.size() > 0) {
            // The requested value is used as the list position, clamped into range
            widgetAddressPosition = addressType;
            if (widgetAddressPosition < 0)
                widgetAddressPosition = 0;
            // For example, with three addresses a request for 5 becomes position 2 and a request
            // for -4 becomes 0.
            if (widgetAddressPosition >= addressList.size())
                widgetAddressPosition = addressList.size() - 1;

            address = addressList.get(widgetAddressPosition);

            // The id is the two coordinates joined by a comma, the form that
            // WidgetProviderTrans.findAddressByCoordinates splits apart again.
            widgetAddressId = WeatherUtils.joinWithComma(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());
            WidgetStateStore.saveWidgetAddress(context, appWidgetId, widgetAddressId, widgetAddressPosition);
        } else {
            widgetAddressId = "";
            widgetAddressPosition = 0;
            WidgetStateStore.saveWidgetAddress(context, appWidgetId, widgetAddressId, widgetAddressPosition);
        }
        return address;
    }

    /**
     * Advances one step with wraparound: with three addresses, stored position 2 goes to 0 and 0
     * goes to 1. A widget with no saved state reads as -1 and lands on 0. Nothing is saved when
     * the list is empty, but refreshAllWidgets still runs.
     */
    public void nextAddress(Context context, int appWidgetId) {
        List<Address> addressList = LocalDataStore.getAddressList(context);
        int widgetAddressPosition = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + widgetAddressPosition);
        if (addressList.size() > 0) {
            if (widgetAddressPosition >= addressList.size() - 1) {
                Address address = addressList.get(0);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId, WeatherUtils.joinWithComma(address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), 0);
            } else {
                Address address = addressList.get(widgetAddressPosition + 1);
                String addressId = WeatherUtils.joinWithComma(address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng());
                WidgetStateStore.saveWidgetAddress(context, appWidgetId, addressId, widgetAddressPosition + 1);
            }
        }
        WeatherUtils.refreshAllWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStateStore.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * Steps back one with wraparound: with three addresses, position 2 goes to 1 and 0 goes to 2.
     */
    public void previousAddress(Context context, int appWidgetId) {
        List<Address> addressList = LocalDataStore.getAddressList(context);

        int widgetAddressPosition = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + widgetAddressPosition);

        if (addressList.size() > 0) {
            // Position 0, the -1 of a widget with no saved state, and any index past the end all
            // fall to the else branch and select the last address.
            if (widgetAddressPosition > 0 && widgetAddressPosition <= addressList.size() - 1) {
                Address address = addressList.get(widgetAddressPosition - 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId, WeatherUtils.joinWithComma(address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), widgetAddressPosition - 1);
            } else {
                Address address = addressList.get(addressList.size() - 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId, WeatherUtils.joinWithComma(address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), addressList.size() - 1);
            }
        }
        WeatherUtils.refreshAllWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStateStore.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * Delegates to the LocalDataStore singleton; updateWidget treats a null result as no cached
     * weather.
     */
    public WeatherEntity getWeatherEntity(Context context, Object lat, Object lng) {
        return LocalDataStore.getInstance().getWeatherData(context, lat, lng);
    }
}
