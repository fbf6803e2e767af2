// Stand-in for MPAndroidChart 3.0.x Entry (not served here): one x/y point with optional data.
package com.github.mikephil.charting.data;

public class Entry {
    private float x, y;
    private Object data;

    public Entry(float x, float y) { this(x, y, null); }
    public Entry(float x, float y, Object data) { this.x = x; this.y = y; this.data = data; }

    public float getX() { return x; }
    public float getY() { return y; }
    public Object getData() { return data; }
}
