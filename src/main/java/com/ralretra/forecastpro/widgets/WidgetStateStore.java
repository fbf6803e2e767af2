/*
 * Holds widget state in two places. saveWidgetAddress and the getters keep one JSON object in
 * SharedPreference keyed by widget id, each entry holding the shown address id and its list
 * position. The static maps and list live only in memory and track refreshes in progress:
 * widgetAddressIds flags a widget whose refresh was tapped, and refreshingAddressIds lists address
 * ids the provider checks before requesting a fetch. clearState wipes both.
 */
package com.ralretra.forecastpro.widgets;

import android.content.Context;
import android.graphics.Bitmap;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStateStore {

    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();

    public static List<String> refreshingAddressIds = new ArrayList<>();

    /**
     * True only when the widget has an entry and that entry is not empty; clearWidgetByAddress
     * empties entries rather than removing them.
     */
    public static boolean isWidgetRefreshing(int appWidgetId) {
        return widgetAddressIds.containsKey(appWidgetId) && !widgetAddressIds.get(appWidgetId).isEmpty();
    }

    /**
     * Only the first matching widget in the map's iteration order is cleared.
     */
    public static void clearWidgetByAddress(String addressId) {
        for (Integer key : widgetAddressIds.keySet()) {
            if(widgetAddressIds.get(key).equals(addressId)) {
                widgetAddressIds.put(key, "");
                break;
            }
        }
    }

    public static void setWidgetAddressId(int appWidgetId, String addressId) {
        widgetAddressIds.put(appWidgetId, addressId);
    }

    public static void clearState(Context context) {
        try {
            SharedPreference.setString(context, "com.ralretra.forecastpro.WIDGET_APP_IDS", "");
            bitmapCache.clear();
            widgetAddressIds.clear();
        } catch (Exception e) {}
    }

    /**
     * Reads the whole JSON, replaces this widget's node and writes it all back, so saving widget 7
     * at position 1 stores a "7" node holding its address_id and address_position 1. Any error is
     * swallowed and nothing is written.
     */
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int addressPosition) {
        try {
            String jsonString = SharedPreference.getString(context, "com.ralretra.forecastpro.WIDGET_APP_IDS", "");

            if (jsonString.isEmpty())
                jsonString = "{}";

            JSONObject root = new JSONObject(jsonString);
            JSONObject node = new JSONObject();
            node.put("address_id", addressId);
            node.put("address_position", addressPosition);
            root.put(String.valueOf(appWidgetId), node);
            SharedPreference.setString(context, "com.ralretra.forecastpro.WIDGET_APP_IDS", root.toString());
        } catch (Exception e) {}
    }

    public static String getWidgetAddressId(Context context, int appWidgetId) {
        String data = "";

        try {
            String jsonString = SharedPreference.getString(context, "com.ralretra.forecastpro.WIDGET_APP_IDS", "");

            if (jsonString.isEmpty())
                jsonString = "{}";

            JSONObject root = new JSONObject(jsonString);
            // A widget with no node throws here, so the method logs and returns an empty id.
            data = root.getJSONObject(String.valueOf(appWidgetId)).getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return data;
    }

    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        int data = -1;

        try {
            String jsonString = SharedPreference.getString(context, "com.ralretra.forecastpro.WIDGET_APP_IDS", "");

            if (jsonString.isEmpty())
                jsonString = "{}";

            JSONObject root = new JSONObject(jsonString);
            // A missing node leaves -1, which nextAddress turns into position 0 and
            // previousAddress into the last index.
            data = root.getJSONObject(String.valueOf(appWidgetId)).getInt("address_position");
        } catch (Exception e) {}

        return data;
    }
}
