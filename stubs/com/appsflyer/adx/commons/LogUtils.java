// Stand-in for the in-house ad SDK's com.appsflyer.adx.commons.LogUtils: debug logging.
package com.appsflyer.adx.commons;

import android.util.Log;

public class LogUtils {
    public static void log(String msg) {
        Log.d("adx", String.valueOf(msg));
    }
}
