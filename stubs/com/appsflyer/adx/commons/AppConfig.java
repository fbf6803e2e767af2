// Stand-in for the in-house ad SDK's com.appsflyer.adx.commons.AppConfig: counters kept in SharedPreferences, and the
// interstitial config (a JSON array of {"network","id"}) served from the setting KEY_CONFIG_INTERSTITIAL (default "[]"),
// both in the prefs file PREFS of the given context's application.
package com.appsflyer.adx.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {
    public static final String PREFS = "adx_app_config";
    public static final String KEY_CONFIG_INTERSTITIAL = "config_interstitial";
    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    public String getConfigInterstitial() {
        return prefs.getString(KEY_CONFIG_INTERSTITIAL, "[]");
    }

    public int getInteger(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInteger(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
