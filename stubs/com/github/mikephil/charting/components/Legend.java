// Stand-in for MPAndroidChart 3.0.x Legend (not served here): keeps the settings the app gives it.
package com.github.mikephil.charting.components;

/**
 * Settings are only stored, and nothing draws a legend, unlike the library, which draws one from
 * them.
 */
public class Legend extends ComponentBase {
    public enum LegendForm { SQUARE, CIRCLE, LINE }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendForm mForm = LegendForm.SQUARE;
    private LegendHorizontalAlignment mHorizontal = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVertical = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private boolean mDrawInside;

    public void setForm(LegendForm form) { mForm = form; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { mHorizontal = a; }
    public void setVerticalAlignment(LegendVerticalAlignment a) { mVertical = a; }
    public void setOrientation(LegendOrientation o) { mOrientation = o; }
    public void setDrawInside(boolean inside) { mDrawInside = inside; }
}
