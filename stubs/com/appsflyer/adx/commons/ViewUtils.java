// Stand-in for the in-house ad SDK's com.appsflyer.adx.commons.ViewUtils: unique ids for views built in code.
package com.appsflyer.adx.commons;

import android.view.View;

public class ViewUtils {
    public static int createIdView() {
        return View.generateViewId();
    }
}
