// Stand-in for Google Play services ads com.google.android.gms.ads.NativeExpressAdView: a native ad view that a
// container can hold (the code only moves it between containers).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
