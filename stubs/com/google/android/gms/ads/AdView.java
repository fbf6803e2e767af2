// Stand-in for Google Play services ads com.google.android.gms.ads.AdView: a banner view (BaseAdView does the loading).
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
