// Stand-in for MPAndroidChart 3.0.x LineData (not served here): the chart's data sets and their bounds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> mDataSets;
    /**
     * Only overall bounds are kept; the library also keeps separate left- and right-axis y bounds,
     * so here both axes scale to the y range of all sets.
     */
    private float mXMin, mXMax, mYMin, mYMax;
    private int mEntryCount;

    public LineData(ILineDataSet... dataSets) {
        this(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        mEntryCount = 0;
        for (ILineDataSet set : mDataSets) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) continue;
            mEntryCount += set.getEntryCount();
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
        }
    }

    public int getDataSetCount() { return mDataSets.size(); }

    public ILineDataSet getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public List<ILineDataSet> getDataSets() { return mDataSets; }
    public int getEntryCount() { return mEntryCount; }
    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }

    public void setValueTextColor(int color) {
        for (ILineDataSet set : mDataSets) set.setValueTextColor(color);
    }

    public void setValueTextSize(float size) {
        for (ILineDataSet set : mDataSets) set.setValueTextSize(size);
    }

    public void setHighlightEnabled(boolean enabled) {
        for (ILineDataSet set : mDataSets) set.setHighlightEnabled(enabled);
    }
}
