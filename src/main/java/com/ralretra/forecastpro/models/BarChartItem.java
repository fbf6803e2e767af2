package com.ralretra.forecastpro.models;

/**
 * One day's bar: range = max - min, and progressMax the largest range of all bars, so
 * range / progressMax is the bar's share of the full length.
 */
public class BarChartItem {
    public int range;
    public int minTemp;
    public int maxTemp;
    public int progressMax;

    public BarChartItem(int range, int minTemp, int maxTemp) {
        this.range = range;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
    }
}
