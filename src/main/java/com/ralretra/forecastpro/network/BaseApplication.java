package com.ralretra.forecastpro.network;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.service.ServiceLockScreen;

/**
 * Holds the shared Volley queue and counts started activities to tell whether the app is in front.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private int startedActivities = 0;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The screen-on receiver lives in ServiceLockScreen, so it is brought back with the process.
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startService(new Intent(this, ServiceLockScreen.class));
        }
    }

    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    public static boolean isAppInForeground() {
        return instance != null && instance.startedActivities > 0;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
