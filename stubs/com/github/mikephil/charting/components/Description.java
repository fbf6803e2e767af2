// Stand-in for MPAndroidChart 3.0.x Description (not served here).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
