/*
 * Draws three filled sine layers, back to front, clipped to a circle or filling the whole view,
 * with an optional border on top. setShowWave records a start time. While showWave is set, each
 * onDraw works out the wave phase from elapsed time and posts the next frame, so the animation
 * keeps running until stopAnimation or setShowWave(false) stops the reposting.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving waves in a circle or a square: three layers of colour whose sine waves travel across the
 * view, one wave length per wave duration, until stopped.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE, SQUARE
    }

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    /**
     * The amplitude as a fraction of the height: 0.05 on a 200 px view gives 10 px.
     */
    private float amplitudeRatio = 0.05f;
    private long waveDurationMs = 1000;
    /**
     * Drawn in array order, so index 0 is the back layer; this is why setWaveColors stores its
     * arguments reversed.
     */
    private int[] colors = {0x8839A0E5, 0x6639A0E5, 0x4439A0E5};
    private boolean showWave;
    private long startTime;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /**
     * @param ratio the wave's amplitude as a share of the view's height
     */
    public void setWaveAmplitudeRadioHeight(float ratio) {
        this.amplitudeRatio = ratio;
    }

    /**
     * @param durationMs how long a wave takes to travel one wave length
     */
    public void setWaveCompleteDuration(long durationMs) {
        // Kept at 1 ms or more, so the modulo and division in onDraw never divide by zero.
        this.waveDurationMs = Math.max(1, durationMs);
    }

    public void setWaveColors(int front, int middle, int back) {
        this.colors = new int[] {back, middle, front};
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        // Restarting resets the phase to zero.
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopAnimation() {
        showWave = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn before layout gives a size, which also avoids dividing by a zero width.
        if (w == 0 || h == 0) {
            return;
        }
        canvas.save();
        // SQUARE skips the clip and fills the whole view.
        if (shapeType == ShapeType.CIRCLE) {
            Path clip = new Path();
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        if (showWave) {
            // The fraction of the current wave period, from 0 up to 1; 2500 ms elapsed with a 1000
            // ms duration gives 0.5.
            float phase = (float) ((System.currentTimeMillis() - startTime) % waveDurationMs) / waveDurationMs;
            float amplitude = amplitudeRatio * h;
            for (int layer = 0; layer < colors.length; layer++) {
                path.reset();
                // The path starts and ends at the bottom corners, so closing it fills everything
                // below the curve.
                path.moveTo(0, h);
                // Each layer is offset by a third of the width, spreading the three crests evenly;
                // the phase moves every wave one full width per duration.
                float shift = (phase + layer / 3f) * w;
                // Sampled every 4 px. The wave length equals the view width, so exactly one cycle
                // fits across.
                for (int x = 0; x <= w; x += 4) {
                    float y = h / 2f + amplitude * (float) Math.sin(2 * Math.PI * (x + shift) / w);
                    path.lineTo(x, y);
                }
                path.lineTo(w, h);
                path.close();
                wavePaint.setColor(colors[layer]);
                canvas.drawPath(path, wavePaint);
            }
            // Requests the next frame; without it the waves would not move.
            postInvalidateOnAnimation();
        }
        // Restoring removes the clip, so the border is drawn on the unclipped canvas.
        canvas.restore();
        // Paint's stroke width starts at 0, so no border is drawn until setBorder gives a positive
        // width.
        if (borderPaint.getStrokeWidth() > 0) {
            if (shapeType == ShapeType.CIRCLE) {
                // The radius is reduced by half the stroke so the whole border lies inside the
                // view; the square border is inset the same way.
                canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - borderPaint.getStrokeWidth() / 2, borderPaint);
            } else {
                float half = borderPaint.getStrokeWidth() / 2;
                canvas.drawRect(half, half, w - half, h - half, borderPaint);
            }
        }
    }
}
