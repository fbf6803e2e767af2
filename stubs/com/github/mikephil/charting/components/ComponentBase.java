// Stand-in for MPAndroidChart 3.0.x ComponentBase (not served here): keeps the settings the app gives it.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public void setTextSize(float size) { mTextSize = size; }
    public void setTextColor(int color) { mTextColor = color; }
}
