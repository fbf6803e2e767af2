/*
 * Reads screen and system bar sizes in pixels. Width and height come from the display metrics
 * available to the app. The status and navigation bar heights come from the platform's own
 * dimension resources. The navigation bar height is reported only when hasNavigationBar decides
 * on-screen keys are present. Where the context is checked, null gives 0 rather than an error.
 */
package com.ralretra.forecastpro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class DisplayHelper {
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            // getMetrics describes the area available to the app, which can leave out system bars,
            // so it may be smaller than the physical screen.
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            return displaymetrics.widthPixels;

        }
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            return displaymetrics.heightPixels;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (context != null) {
            // Looks up the system status_bar_height dimension by name; 0 is returned if it is not
            // defined.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }

    public static int getNavigationBarHeight(Activity activity) {
        int result = 0;
        // The height is read only when a navigation bar is detected; otherwise the result stays 0.
        if (hasNavigationBar(activity)) {
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }

    public static boolean hasNavigationBar(Activity activity) {
        boolean hasSoftwareKeys = false;
        if (Build.VERSION.SDK_INT >= 17) {
            Display d = activity.getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // Any gap between the real display size and the usable size is taken as room for
            // on-screen keys. For example, a real height of 1920 against a usable 1794 gives true.
            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            // Before API 17 the real metrics are not available. A device with neither a permanent
            // menu key nor a back key is then assumed to use on-screen keys.
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftwareKeys = !hasMenuKey && !hasBackKey;
        }

        return hasSoftwareKeys;
    }

}
