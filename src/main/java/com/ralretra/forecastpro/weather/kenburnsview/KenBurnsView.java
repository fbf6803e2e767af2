package com.ralretra.forecastpro.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that slowly zooms and pans its picture back and forth (Ken Burns effect).
 */
public class KenBurnsView extends ImageView {

    private static final long CYCLE_MS = 20000;
    private static final float MAX_EXTRA_SCALE = 0.15f;
    private long startTime = -1;

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        startTime = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) startTime = now;
        float phase = ((now - startTime) % CYCLE_MS) / (float) CYCLE_MS;
        float t = phase < 0.5f ? phase * 2 : (1 - phase) * 2;
        float scale = 1 + MAX_EXTRA_SCALE * t;
        canvas.save();
        canvas.scale(scale, scale, getWidth() * (0.3f + 0.4f * t), getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
