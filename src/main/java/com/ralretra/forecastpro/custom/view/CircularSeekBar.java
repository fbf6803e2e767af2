/*
 * Draws a 180-degree track, a filled arc for progress over max, and a sun disc at the arc's end,
 * clockwise from the left end over the top. The radius fits the padded width and height, with room
 * left for the sun. setMax and setProgress only store a value and request a redraw.
 */
package com.ralretra.forecastpro.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Read-only half circle showing the sun's way from sunrise (left) to sunset (right); the part
 * already travelled is filled and the sun sits at the current progress.
 */
public class CircularSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(density);
        trackPaint.setColor(0x80FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(0xFFFFD54F);
        sunPaint.setColor(Color.YELLOW);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The sun radius is 6dp. It is kept free at the sides and top so the disc is not clipped
        // at the arc's ends or peak.
        float sun = 6 * getResources().getDisplayMetrics().density;
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * sun;
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - sun;
        // Example at density 1, 200x120 px, no padding: w=188, h=114, r=94, centre (100,100).
        float r = Math.min(w / 2, h);
        // A view too small to hold the sun draws nothing.
        if (r <= 0) return;
        float cx = getPaddingLeft() + sun + w / 2;
        float cy = getPaddingTop() + sun + r;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // Progress is clamped to 0..max, and a max of 0 or less gives 0. With max 100 and progress
        // 25, sweep is 45.
        float sweep = max > 0 ? 180f * Math.max(0, Math.min(progress, max)) / max : 0;
        canvas.drawArc(oval, 180, 180, false, trackPaint);
        canvas.drawArc(oval, 180, sweep, false, progressPaint);
        double angle = Math.toRadians(180 + sweep);
        // 180 degrees plus sweep measured on a y-down canvas; for 45 degrees the angle is 225,
        // putting the sun near (33.5,33.5) in the example above.
        canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), sun, sunPaint);
    }
}
