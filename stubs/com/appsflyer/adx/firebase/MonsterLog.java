// Stand-in for the in-house SDK's analytics com.appsflyer.adx.firebase.MonsterLog: events go to logcat (no backend).
package com.appsflyer.adx.firebase;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MonsterLog {
    private static MonsterLog instance;

    public static synchronized MonsterLog getInstance(Context context) {
        if (instance == null) {
            instance = new MonsterLog();
        }
        return instance;
    }

    public void logEvent(String event, Map<String, String> params) {
        Log.i("MonsterLog", event + " " + params);
    }
}
