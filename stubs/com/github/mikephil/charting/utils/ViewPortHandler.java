// Stand-in for MPAndroidChart 3.0.x ViewPortHandler (not served here): the chart's drawing area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    public void setChartDimens(float width, float height, float inset) {
        mContentRect.set(inset, inset, width - inset, height - inset);
    }

    public RectF getContentRect() { return mContentRect; }
}
