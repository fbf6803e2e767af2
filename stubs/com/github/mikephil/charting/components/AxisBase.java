// Stand-in for MPAndroidChart 3.0.x AxisBase (not served here): keeps the settings the app gives it.
package com.github.mikephil.charting.components;

/**
 * Only the custom minimum and maximum are read by the chart; grid, axis-line and granularity flags
 * are stored but never drawn.
 */
public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mGranularityEnabled;
    protected boolean mCustomMin, mCustomMax;
    protected float mAxisMinimum, mAxisMaximum;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }
    public void setAxisMinimum(float min) { mCustomMin = true; mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mCustomMax = true; mAxisMaximum = max; }
    public boolean isAxisMinCustom() { return mCustomMin; }
    public boolean isAxisMaxCustom() { return mCustomMax; }
    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }
}
