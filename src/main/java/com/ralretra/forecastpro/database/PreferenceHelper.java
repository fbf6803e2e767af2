/*
 * Static helpers that read and write single values in Android shared preferences, turning objects
 * to and from JSON with Gson. The boolean helpers use a separate preferences file named after the
 * key itself. The string, object, int, API-key and radar-type helpers all use the default
 * preferences, so a boolean cannot be read back through the other getters. Writes use commit,
 * which saves synchronously.
 */
package com.ralretra.forecastpro.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class PreferenceHelper {

    private static String TAG = "PreferenceHelper";
    private static Context context;
    private static final String PREFERENCE_NAME = "preference";
    private static final String RADAR_TYPE = "RADAR_TYPE";

    /**
     * The private constructor leaves the class usable only through its static methods.
     */
    private PreferenceHelper() {
    }

    /**
     * Uses the file named by PREFERENCE_NAME, which is separate from both the per-key boolean
     * files and the default preferences.
     */
    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * luu mot key value boolean
     *
     * @param key
     * @param value
     * @param context
     */
    public static void saveBooleanSPR(String key, boolean value, Context context) {
        if (context != null) {
            // Each boolean key gets its own preferences file, named the same as the key.
            SharedPreferences.Editor mEditor = context.getSharedPreferences(key, context.MODE_PRIVATE).edit();
            mEditor.putBoolean(key, value);
            mEditor.commit();
        }
    }

    /**
     * lay ve value boolean
     *
     * @param key
     * @param context
     */
    public static boolean getBooleanSPR(
            String key,
            Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, context.MODE_PRIVATE);
            // Defaults to false when the key was never saved; a null context also gives false.
            boolean myValue = sp.getBoolean(key, false);
            return myValue;
        } else {
            return false;
        }
    }

    /**
     * lay ve value boolean
     *
     * @param key
     * @param context
     */
    public static boolean getBooleanSPR(
            String key,
            Context context,
            boolean defaultValue) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(key, context.MODE_PRIVATE);
            // A null context returns defaultValue without touching storage.
            boolean myValue = sp.getBoolean(key, defaultValue);
            return myValue;
        } else {
            return defaultValue;
        }
    }


    /**
     * luu mot key value string
     *
     * @param key
     * @param value
     * @param context
     */
    public static void saveStringSPR(String key, String value, Context context) {
        if (context != null) {
            SharedPreferences mPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);

            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.putString(key, value);
            // commit blocks until the value is written, so a read right after it sees the new
            // value.
            mEditor.commit();
        }
    }


    /**
     * luu mot key value object
     *
     * @param myObject
     * @param key
     * @param context
     */
    public static void saveObjectSPR(Object myObject, String key, Context context) {
        // A null object is ignored, and the value stored before stays.
        if (myObject != null) {
            SharedPreferences mPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);

            SharedPreferences.Editor mEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(myObject);
            if (json != null) {
                mEditor.putString(key, json);
                mEditor.commit();
            }
        }
    }

    /**
     * lay ve mot object
     *
     * @param key
     * @param context
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        Object obj = null;
        try {
            SharedPreferences mPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String json = mPrefs.getString(key, "");
            // When the key is missing, the stored string defaults to empty and Gson gives null for
            // it. Malformed JSON is printed and also gives null; the caller casts the result to
            // the requested type.
            obj = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * lay ve 1 key string
     *
     * @param key
     * @param context
     * @return
     */
    public static String getStringKey(String key, Context context) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Returns the literal "fail" when the key is missing, not null.
        return mPrefs.getString(key, "fail");
    }

    /**
     * luu mot key value int
     *
     * @param key
     * @param value
     * @param context
     */
    public static void saveIntSPR(String key, int value, Context context) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    /**
     * lay ve value integer
     *
     * @param key
     * @param context
     */
    public static int getIntSPR(
            String key,
            Context context) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Defaults to 0 when the key is missing.
        return mPrefs.getInt(key, 0);
    }

    /**
     * lay ve value integer
     *
     * @param key
     * @param context
     */
    public static int getIntSPR(
            String key,
            Context context,
            int defaultValue) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mPrefs.getInt(key, defaultValue);
    }


    public static void saveApiKeyFindLocation(Context context, String key) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        // Stored under the fixed key "API_KEY" in the default preferences; getApiKeyFindLocation
        // returns an empty string when it was never set.
        mEditor.putString("API_KEY", key);
        mEditor.commit();
    }

    public static String getApiKeyFindLocation(Context context) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mPrefs.getString("API_KEY", "");
    }


    public static String getRadarType(Context context) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Defaults to "TEMPERATURE" when no radar type was saved.
        return mPrefs.getString(RADAR_TYPE, "TEMPERATURE");
    }

    public static void setRadarType(Context context, String radarType) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(RADAR_TYPE, radarType);
        mEditor.commit();
    }

}
