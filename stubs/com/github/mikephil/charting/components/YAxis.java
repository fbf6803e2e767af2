// Stand-in for MPAndroidChart 3.0.x YAxis (not served here): keeps the settings the app gives it.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;
    private boolean mDrawZeroLine;

    public YAxis(AxisDependency dependency) { mDependency = dependency; }

    public AxisDependency getAxisDependency() { return mDependency; }
    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }
}
