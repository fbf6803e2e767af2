// Stand-in for MPAndroidChart 3.0.x ILineDataSet (not served here): what LineData and LineChart read of a set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Flattened: the library spreads these across IDataSet and a chain of parent interfaces, with many
 * more methods.
 */
public interface ILineDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    void calcMinMax();
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    YAxis.AxisDependency getAxisDependency();
    LineDataSet.Mode getMode();
    int getColor();
    float getLineWidth();
    boolean isDrawCirclesEnabled();
    int getCircleColor();
    float getCircleRadius();
    boolean isDrawCircleHoleEnabled();
    int getCircleHoleColor();
    boolean isDrawFilledEnabled();
    int getFillColor();
    int getFillAlpha();
    Drawable getFillDrawable();
    boolean isDrawValuesEnabled();
    IValueFormatter getValueFormatter();
    int getValueTextColor();
    float getValueTextSize();
    void setValueTextColor(int color);
    void setValueTextSize(float size);
    void setHighlightEnabled(boolean enabled);
}
