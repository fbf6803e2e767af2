// Stand-in for MPAndroidChart 3.0.x LineChart (not served here): a View that keeps the settings and data
// the app gives it and draws the lines plainly (sizes in dp, as the library takes them).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class LineChart extends View {
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    /**
     * Touch, drag, scale, pinch, deceleration, double-tap and highlight settings are only stored
     * here, since this View handles no touch, unlike the library chart, which pans, zooms and
     * highlights by gesture.
     */
    private boolean mTouchEnabled = true, mDragEnabled = true, mScaleXEnabled = true, mScaleYEnabled = true;
    private boolean mPinchZoom, mDrawGridBackground = true, mDragDeceleration = true, mHighlightPerDrag = true;
    private boolean mDoubleTapToZoom = true, mDrawBorders;
    private float mDragDecelerationFrictionCoef = 0.9f;

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public LineData getData() { return mData; }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (mData != null) mData.notifyDataChanged();
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleXEnabled = enabled; mScaleYEnabled = enabled; }
    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setDragDecelerationEnabled(boolean enabled) { mDragDeceleration = enabled; }
    public void setDragDecelerationFrictionCoef(float coef) { mDragDecelerationFrictionCoef = coef; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDrag = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoom = enabled; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }

    /**
     * Draws only the background, lines, fills, circles and values; axes, axis labels, grid lines,
     * borders, legend and description are never drawn in this stub, unlike the library, which
     * draws them from these settings.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawGridBackground) {
            mPaint.setColor(0xFFF0F0F0);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }
        if (mData == null || mData.getEntryCount() == 0) return;
        // A fixed 12 dp margin on every side; the library works out its offsets from axis labels
        // and the legend.
        mViewPortHandler.setChartDimens(getWidth(), getHeight(), 12 * dp);
        RectF r = mViewPortHandler.getContentRect();
        float xRange = Math.max(mData.getXMax() - mData.getXMin(), 1e-6f);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            int n = set.getEntryCount();
            if (n == 0) continue;
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
            float yMin = axis.isAxisMinCustom() ? axis.getAxisMinimum() : mData.getYMin();
            float yMax = axis.isAxisMaxCustom() ? axis.getAxisMaximum() : mData.getYMax();
            float yRange = Math.max(yMax - yMin, 1e-6f);
            float[] px = new float[n], py = new float[n];
            Path path = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                px[i] = r.left + (e.getX() - mData.getXMin()) / xRange * r.width();
                py[i] = r.bottom - (e.getY() - yMin) / yRange * r.height();
                if (i == 0) path.moveTo(px[i], py[i]);
                else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float cx = (px[i - 1] + px[i]) / 2;
                    path.cubicTo(cx, py[i - 1], cx, py[i], px[i], py[i]);
                } else path.lineTo(px[i], py[i]);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(px[n - 1], r.bottom);
                fill.lineTo(px[0], r.bottom);
                fill.close();
                Drawable d = set.getFillDrawable();
                if (d != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    d.setBounds((int) px[0], (int) r.top, (int) px[n - 1], (int) r.bottom);
                    d.draw(canvas);
                    canvas.restore();
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor((set.getFillAlpha() << 24) | (set.getFillColor() & 0xFFFFFF));
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * dp);
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            IValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < n; i++) {
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(px[i], py[i], set.getCircleRadius() * dp, mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(px[i], py[i], set.getCircleRadius() * dp / 2, mPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    Entry e = set.getEntryForIndex(i);
                    String text = formatter != null ? formatter.getFormattedValue(e.getY(), e, s, mViewPortHandler)
                            : new DecimalFormat("0.0").format(e.getY());
                    mPaint.setColor(set.getValueTextColor());
                    mPaint.setTextSize(set.getValueTextSize() * dp);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, px[i], py[i] - 4 * dp, mPaint);
                }
            }
        }
    }
}
