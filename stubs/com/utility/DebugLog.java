// Stand-in for the outside helper com.utility.DebugLog: error/debug logging to logcat.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void loge(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void loge(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logd(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
