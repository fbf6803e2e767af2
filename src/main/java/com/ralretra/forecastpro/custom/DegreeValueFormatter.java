package com.ralretra.forecastpro.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Labels each point of the hourly temperature line with its rounded value and a degree sign.
 */
public class DegreeValueFormatter implements IValueFormatter {

    public DegreeValueFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return Math.round(value) + "\u00b0";
    }
}
