// Stand-in for the outside helper com.utility.SharedPreference: static key/value store over one SharedPreferences file.
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
    private static final String FILE = "com.utility.shared_preference";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
