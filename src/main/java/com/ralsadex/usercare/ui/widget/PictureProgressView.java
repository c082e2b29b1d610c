/*
 * Draws a faint full circle with a solid white arc over it whose sweep follows the progress.
 * setProgress clamps the value and asks for a redraw.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills as a picture downloads, from 0 to 100.
 */
public class PictureProgressView extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public PictureProgressView(Context context) {
        this(context, null);
    }

    public PictureProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp stroke converted to pixels, for example 12 px at density 3.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0x55FFFFFF);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(0xFFFFFFFF);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = track.getStrokeWidth();
        // The circle is centred, with a diameter equal to the smaller side minus one stroke width
        // on each side; a 100x80 view with a 12 px stroke gives a 56 px circle whose stroke stays
        // inside the bounds.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        canvas.drawOval(oval, track);
        // Starts at -90 degrees (the top) and sweeps clockwise 3.6 degrees per percent, so 25
        // draws a quarter ring.
        canvas.drawArc(oval, -90, progress * 3.6f, false, arc);
    }
}
