// Stand-in for Google Play services ads com.google.android.gms.ads.NativeExpressAdView: a native ad view that a
// container can hold (BaseAdView does the loading).
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
