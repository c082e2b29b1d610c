/*
 * Draws a radar: a thick circular arc band plus four crosshair strokes, all sized from the smaller
 * of the measured width and height. A Handler loop advances rotation every 8 ms and invalidates.
 * The constructor starts the loop, and attaching to a window or un-stopping the view starts it
 * again. onDraw turns rotation into a growing and shrinking arc in Indeterminate mode, or turns
 * progress into a fixed arc in Determiante mode. A ProgressListener gets a tick whenever rotation
 * lands on a multiple of 180.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ralsadex.usercare.bb.R;

public class RadarView extends View {
    private Context context;
    private Paint arcPaint;
    private Paint crossPaint;
    private int viewWidth;
    private int viewHeight;
    private ProgressMode mode = ProgressMode.Indeterminate;
    private boolean stopped = false;

    private float size = 0.f;
    private float centerX = 0.f;
    private float centerY = 0.f;
    private float crossInner = 0.f;
    private float arcRadius = 0.f;
    private float crossOuter = 0.f;

    private int startAngle = 270;
    private int degreeScan = 2;

    private RectF arcRect;

    private int progress;

    private float sweepStart;
    private float sweepAngle;
    private int rotation = 0;

    private Handler handler = new Handler();

    /**
     * Each run adds degreeScan to rotation and redraws. Once stopped is true it stops reposting
     * itself. onTick fires only when rotation hits a multiple of 180 exactly. With the default
     * step of 2 that is every 90 runs, at least 720 ms apart. A step that does not divide 180 can
     * pass over those values.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            rotation += degreeScan;
            invalidate();
            if (!stopped) {
                if (progressListener != null && (rotation % 180) == 0)
                    progressListener.onTick();
                handler.postDelayed(this, 8);
            }
        }
    };

    private ProgressListener progressListener;

    public enum ProgressMode {
        Indeterminate, Determiante,
    }

    public interface ProgressListener {
        void onTick();
    }

    private int bgDrawableId;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
        // The first run waits 500 ms. onAttachedToWindow removes this pending run before
        // reposting, so attaching does not queue a second copy.
        handler.postDelayed(refreshTask, 500);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        size = Math.min(viewWidth, viewHeight);

        // Integer division happens before the float conversion, so a width of 801 gives a centre
        // of 400.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    private void initPaints() {
        crossPaint = new Paint();
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(8);
        crossPaint.setAntiAlias(true);
        crossPaint.setStyle(Paint.Style.STROKE);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(context.getResources().getColor(R.color.tv_diagnose_scan));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Radii scale against an 800-pixel reference. At size 800 each crosshair stroke runs from
        // 178 to 370, and the arc's centre line sits at 268. The stroke width is 370 - 178 - 8 =
        // 184, so the band covers 176 to 360 from the centre.
        crossInner = (178.f * size) / 800.f;
        arcRadius = (268.f * size) / 800.f;
        crossOuter = (370.f * size) / 800.f;

        arcRect = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        arcPaint.setStrokeWidth(crossOuter - crossInner - 8);

        switch (mode) {
            case Determiante:
                drawDeterminate(canvas);
                break;
            case Indeterminate:
            default:
                drawIndeterminate(canvas);
                break;
        }

        drawCrosshair(canvas);

    }

    private void drawIndeterminate(Canvas canvas) {
        // The 720-degree cycle has two halves. In the first half the arc grows clockwise from
        // startAngle; 270 is the 12 o'clock position in Canvas angles. In the second half its
        // start moves forward while its sweep shrinks, so the tail chases a fixed end. At rotation
        // 450 the arc starts at 360 and sweeps 270, ending at 630, which is 270 plus a full turn.
        rotation %= 720;
        // 0 - 360 degree scanning
        if (rotation / 360 == 0) {
            sweepStart = startAngle;
            sweepAngle = rotation % 360;
        } else { //  360 - 720 degree scanning
            sweepStart = startAngle + rotation % 360;
            sweepAngle = 360 - rotation % 360;
        }

        canvas.drawArc(arcRect, sweepStart, sweepAngle, false, arcPaint);
    }

    private void drawDeterminate(Canvas canvas) {
        // Integer arithmetic: progress 50 gives 180 degrees and progress 33 gives 118.
        sweepAngle = 360 * progress / 100;
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
    }

    private void drawCrosshair(Canvas canvas) {
        // 画 横十字线
        canvas.drawLine(centerX - crossOuter, centerY, centerX - crossInner, centerY, crossPaint);
        canvas.drawLine(centerX + crossInner, centerY, centerX + crossOuter, centerY, crossPaint);
        //  画 竖十字线
        canvas.drawLine(centerX, centerY - crossOuter, centerX, centerY - crossInner, crossPaint);
        canvas.drawLine(centerX, centerY + crossInner, centerX, centerY + crossOuter, crossPaint);
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only un-stopping reschedules the loop, replacing any pending run with one delayed 500 ms.
     * Stopping just sets the flag that the running task checks before reposting.
     */
    public void setStopped(boolean stop) {
        stopped = stop;
        if (!stopped) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 500);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(refreshTask);
        if (!stopped)
            handler.postDelayed(refreshTask, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }

    public void setMode(ProgressMode mode) {
        this.mode = mode;
    }

    public ProgressMode getMode() {
        return mode;
    }

    public void setBg(int drawableId) {
        bgDrawableId = drawableId;
        Drawable drawable = context.getDrawable(bgDrawableId);
        drawable.setTint(context.getResources().getColor(R.color.white));
        setBackground(drawable);
    }

    /**
     * Degrees added per 8 ms run, so this sets the scan speed and how often onTick can fire.
     */
    public void setDegreeScan(int degress) {
        this.degreeScan = degress;
    }

    public void setUpdateProgress(ProgressListener updateProgress) {
        this.progressListener = updateProgress;
    }

}
