// Stand-in for the in-house ad SDK's com.appsflyer.adx.commons.BitmapUtils: decodes Base64 image data into a Bitmap.
package com.appsflyer.adx.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapUtils {
    public static Bitmap bitmapFromBase64(String data) {
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
