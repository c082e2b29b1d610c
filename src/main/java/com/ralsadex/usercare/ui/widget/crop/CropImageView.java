/*
 * Shades the picture outside a crop rectangle and outlines that rectangle. cropFrame recomputes
 * the rectangle from the current view size on every draw, so the two setters only store their
 * values and invalidate.
 */
package com.ralsadex.usercare.ui.widget.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture with a crop frame over it; a fixed aspect ratio keeps the frame at that ratio,
 * centred and as large as fits.
 */
public class CropImageView extends ImageView {

    private final Paint shade = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int ratioX = 1;
    private int ratioY = 1;
    private boolean fixedAspectRatio;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        shade.setColor(0x88000000);
        frame.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, turned into real pixels by the screen density.
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        frame.setColor(0xFFFFFFFF);
    }

    public void setAspectRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixedAspectRatio = fixed;
        invalidate();
    }

    /**
     * @return the crop frame in the view's coordinates
     */
    RectF cropFrame() {
        float w = getWidth();
        float h = getHeight();
        // Without a fixed ratio, the frame is inset 10% on each side.
        if (!fixedAspectRatio) {
            return new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
        }
        float fw = w * 0.8f;
        float fh = fw * ratioY / ratioX;
        // Width takes 80% of the view first; if the ratio then makes the height exceed 80% of the
        // view, the height is capped and the width recomputed. For example, a 1000x500 view at 1:1
        // gives a 400x400 frame at (300, 50, 700, 450).
        if (fh > h * 0.8f) {
            fh = h * 0.8f;
            fw = fh * ratioX / ratioY;
        }
        return new RectF((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF f = cropFrame();
        // The top and bottom bands span the full width, while the side bands cover only the
        // frame's height, so the translucent shade never overlaps at the corners.
        canvas.drawRect(0, 0, getWidth(), f.top, shade);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, f.top, f.left, f.bottom, shade);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, shade);
        canvas.drawRect(f, frame);
    }
}
