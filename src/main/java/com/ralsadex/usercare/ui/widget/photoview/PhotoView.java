/*
 * Zooms the picture with a pinch: every touch goes to the gesture detector, and each scale step
 * updates one zoom level and one image matrix around the fingers' focus point.
 */
package com.ralsadex.usercare.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that is zoomed with two fingers, between its fitted size and four times that.
 */
public class PhotoView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The level is clamped to 1..4 and the matrix gets only the ratio of new level to
                // old: at 3.5, a 1.5 step gives 4, not 5.25, so the matrix scales by 4/3.5.
                float next = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                float factor = next / scale;
                scale = next;
                // On the first pinch, the fitted placement is copied into the matrix before
                // switching to MATRIX, so the zoom starts from it.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true keeps the gesture's later touch events coming to this view.
        return true;
    }
}
