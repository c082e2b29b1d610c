/*
 * Draws a list of amplitude values as vertical bars, lines joining neighbouring bars, and a
 * horizontal axis; public fields pick the styles listed in the class comment. drawWave turns each
 * amplitude into a BarPoints record: x, scaled height, top and bottom extents, and start and end
 * y. It packs those into float arrays for Canvas.drawLines and records the result into a Picture.
 * That Picture is drawn twice, once shifted right by half the width and once rotated 180 degrees.
 * Drawing waits until sizeReady is true, and touches become 1-based bar positions for an optional
 * TouchListener.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralsadex.usercare.bb.R;

import java.util.LinkedList;

public class VolumeWaveView extends View {
    /**
     * scaleMode:   1 - native scale
     *              2 - auto scale
     *
     * barStyle:    1 - up and down
     *              2 - mirror
     *
     * lineStyle:   1 - only top
     *              2 - double vertical
     *              3 - chart style
     *              4 - reverse chart style
     *              5 - multi chart style
     *
     * axisPosition:    1 - top
     *                  2 - middle
     *                  3 - bottom
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Gates drawWave. It is set once both dimensions are positive, either from onSizeChanged or
     * from the runnable posted by getWidthLength.
     */
    public boolean sizeReady=false;

    private LinkedList<BarPoints> barList = new LinkedList<BarPoints>();
    /**
     * Read by index in drawWave, and only the first barCount entries are drawn. Null or empty
     * draws no wave.
     */
    public LinkedList<Integer> amplitudes;

    public int barWidth;
    /**
     * Count of leading bars drawn with the primary paints; the remaining bars use the Alt paints.
     * drawWave clamps it to barCount.
     */
    public int progress;
    public int barStyle;
    public int scaleMode;
    public int lineStyle;
    public int axisPosition;
    /**
     * 1 lays bars out left to right from x 0. Any other value lays them out leftward from
     * viewWidth, and that is the default since the field starts at 0.
     */
    public int direction;

    private float [] topLines;
    private float [] waveLines;
    private float [] axisPoints;

    public Paint topBarPaint=new Paint();
    public Paint topBarPaintAlt=new Paint();
    public Paint waveBarPaint=new Paint();
    public Paint waveBarPaintAlt=new Paint();
    public Paint axisPaint=new Paint();

    private int barCount;
    private int linesPerBar;
    private int pointsPerBar;

    public boolean showWaveLines;
    public boolean showBars;
    public boolean showAxis;

    public boolean skipNextDraw=false;

    public WaveDrawer customDrawer;

    public TouchListener touchListener;

    Context context;

    public VolumeWaveView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public VolumeWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    private void getWidthLength(){
        // Before layout, getWidth and getHeight return 0. The size is therefore read in a posted
        // runnable, and the view is redrawn once it is known.
        post(new Runnable() {
            @Override
            public void run() {
                viewWidth=getWidth();
                viewHeight = getHeight();
                sizeReady=true;
                invalidate();
            }
        });

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth=w;
        viewHeight=h;
        sizeReady=w>0&&h>0;
        invalidate();
    }

    public void init() {

        // drawWave paints a Picture onto the view's canvas, and hardware acceleration supports
        // this only from API 23. Older versions therefore fall back to a software layer.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        viewWidth=getWidth();
        viewHeight = getHeight();
        Log.d("", "SimpleWaveform: w,h: "+viewWidth+" "+viewHeight);
        if(viewWidth>0&&viewHeight>0)
            sizeReady=true;
        else
            sizeReady=false;
        // Wait for the layout to get its final dimensions
        if (!sizeReady)
            getWidthLength();
        barWidth=40;
        // With barWidth 40, the bar stroke is 20 and the wave-line stroke is 40/6 = 6 after
        // integer division.
        topBarPaint.setStrokeWidth(barWidth/2);
        topBarPaint.setColor(0xFF901F5F);
        topBarPaintAlt.setStrokeWidth(barWidth/2);
        topBarPaintAlt.setColor(0xFF901F5F);
        waveBarPaint.setStrokeWidth(barWidth/6);
        waveBarPaint.setColor(0xFFFE2F3F);
        waveBarPaintAlt.setStrokeWidth(barWidth/6);
        waveBarPaintAlt.setColor(0xFFFE2F3F);
        progress=0;
        barStyle=2;
        scaleMode=2;
        axisPosition=2;
        lineStyle=3;
        showWaveLines=true;
        showBars=true;
        showAxis=true;
        axisPaint.setStrokeWidth(1);
        axisPaint.setColor(0x88FFFFFF);
        amplitudes=null;
        customDrawer=null;
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Maps the touch x to a 1-based bar index. With direction 1 and barWidth 40, x =
                // 85 gives 85/40 + 1 = 3. Otherwise the count starts from the right edge, so x =
                // 385 in a 400-wide view gives 1. Returning true consumes every event.
                if(touchListener!=null && barWidth!=0){
                    if(direction==1)
                        touchListener.onTouchPosition((int)(event.getX()/barWidth)+1,event);
                    else
                        touchListener.onTouchPosition((int)((viewWidth-event.getX())/barWidth)+1,event);
                }
                return true;
            }
        });
    }

    public void setDataList(LinkedList<Integer> _amplitudes) {
        amplitudes=_amplitudes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("", "normal view: onDraw()");
        // A custom drawer replaces the plain background fill and runs first, so the wave is drawn
        // on top of whatever it paints.
        if(customDrawer!=null) {
            customDrawer.draw(canvas);
        }
        else
            canvas.drawColor(context.getResources().getColor(R.color.bg_activity_common));
        if(skipNextDraw)
            skipNextDraw=false;
        else
            drawWave(canvas);
    }

    private void drawWave(Canvas canvas) {
        if(!sizeReady) {
            Log.d("", "SimpleWaveform: drawWaveList() return for no width and height");
            return;
        }
        if(amplitudes==null || amplitudes.size()==0)
            return;
        BarPoints lastPoints;
        BarPoints barPoints;

        canvas.translate(viewWidth / 2, 0);
        barList.clear();

        // Two bars more than fit across the view, capped by the data. A 400-wide view with
        // barWidth 40 allows 12 bars, but 5 amplitudes give 5.
        barCount=viewWidth/barWidth+2;
        if(barCount>amplitudes.size())
            barCount=amplitudes.size();

        if(showBars){
            // Four floats make one segment per bar: the vertical bar from startY to endY.
            linesPerBar=4;
            topLines=new float[barCount * linesPerBar];
        }

        if(showWaveLines){
            if(lineStyle==2) {
                // Double vertical style needs two segments per bar, one joining the top ends and
                // one joining the bottom ends. The other styles use one.
                pointsPerBar=8;
                waveLines=new float[barCount * pointsPerBar];
            }
            else {
                pointsPerBar=4;
                waveLines=new float[barCount * pointsPerBar];
            }
        }

        for (int i = 0;i<barCount;i++) {
            barPoints = new BarPoints(amplitudes.get(i));

            if(direction==1)
                barPoints.x = (barWidth * i);
            else
                barPoints.x = viewWidth-(barWidth * i);

            // calculate scaled
            if(scaleMode== 2)
                barPoints.scaled=(barPoints.amplitude*viewHeight)/100;
            else
                barPoints.scaled = barPoints.amplitude;

            // calculate topValue、bottomVale
            if(barStyle==2) {
                barPoints.topValue=Math.abs(barPoints.scaled);
                barPoints.bottomValue=-Math.abs(barPoints.scaled);
            }
            else {
                // Up and down style puts positive values above the axis and non-positive ones
                // below it.
                if (barPoints.scaled > 0) {
                    barPoints.topValue = barPoints.scaled;
                    barPoints.bottomValue = 0;
                } else {
                    barPoints.topValue = 0;
                    barPoints.bottomValue = barPoints.scaled;
                }
            }

            // Screen y grows downward, so the extents are negated and offset by the axis row. With
            // the axis in the middle of a 300-high view and a mirrored scaled value of 150, startY
            // is 0 and endY is 300. Any other axisPosition leaves both at 0.
            switch (axisPosition){
                case 1:
                    barPoints.startY = -barPoints.topValue;
                    barPoints.endY = -barPoints.bottomValue;
                    break;
                case 2:
                    barPoints.startY = -barPoints.topValue+viewHeight/2;
                    barPoints.endY = -barPoints.bottomValue+viewHeight/2;
                    break;
                case 3:
                    barPoints.startY = -barPoints.topValue+viewHeight;
                    barPoints.endY = -barPoints.bottomValue+viewHeight;
                    break;
            }

            barList.addLast(barPoints);

            if(showBars) {
                topLines[linesPerBar*i+0] = barPoints.x;
                topLines[linesPerBar*i+1] = barPoints.startY;

                topLines[linesPerBar*i+2] = barPoints.x;
                topLines[linesPerBar*i+3] = barPoints.endY;
            }

            // Segment slot i joins bar i to bar i-1, so the first bar gets no segment of its own.
            if(showWaveLines && i>0){
                lastPoints = barList.get(i - 1);
                switch (lineStyle){
                    case 1:
                        waveLines[pointsPerBar*i+0] = barPoints.x;
                        // Only-top style follows the top end, switching to the bottom end for a
                        // bar with no upward extent.
                        if (barPoints.topValue != 0)
                            waveLines[pointsPerBar*i+1] = barPoints.startY;
                        else
                            waveLines[pointsPerBar*i+1] = barPoints.endY;

                        waveLines[pointsPerBar*i+2] = lastPoints.x;
                        if (lastPoints.topValue != 0)
                            waveLines[pointsPerBar*i+3] = lastPoints.startY;
                        else
                            waveLines[pointsPerBar*i+3] = lastPoints.endY;

                        break;
                    case 2:
                        waveLines[pointsPerBar*i+0] = barPoints.x;
                        waveLines[pointsPerBar*i+1] = barPoints.startY;
                        waveLines[pointsPerBar*i+2] = lastPoints.x;
                        waveLines[pointsPerBar*i+3] = lastPoints.startY;

                        waveLines[pointsPerBar*i+4] = barPoints.x;
                        waveLines[pointsPerBar*i+5] = barPoints.endY;
                        waveLines[pointsPerBar*i+6] = lastPoints.x;
                        waveLines[pointsPerBar*i+7] = lastPoints.endY;
                        break;
                    case 3:
                        drawStyle3Segment(i, barPoints, lastPoints);
                        break;
                    case 4:
                        drawStyle4Segment(i, barPoints, lastPoints);
                        break;
                    case 5:
                        if(i%2==0)
                            drawStyle4Segment(i, barPoints, lastPoints);
                        else
                            drawStyle3Segment(i, barPoints, lastPoints);
                        break;
                }
            }
        }

        Picture picture = new Picture();
        Canvas pictureCanvas = picture.beginRecording(viewWidth, viewHeight);

        if(progress>barCount)
            progress=barCount;

        // drawLines takes its offset and count in floats. With four floats per segment, progress 3
        // sends the first 12 floats to the primary paint and the rest to the Alt paint.
        if(showBars){
            pictureCanvas.drawLines(topLines,0,progress*linesPerBar,topBarPaint);
            pictureCanvas.drawLines(topLines,progress*linesPerBar,(barCount-progress)*linesPerBar,topBarPaintAlt);
        }
        if(showWaveLines){
            pictureCanvas.drawLines(waveLines,0,progress*pointsPerBar,waveBarPaint);
            pictureCanvas.drawLines(waveLines,progress*pointsPerBar,(barCount-progress)*pointsPerBar,waveBarPaintAlt);
        }
        if(showAxis) {
            axisPoints=new float[4];
            int xAxis_y = 0;
            switch (axisPosition) {
                case 1:
                    xAxis_y = 0;
                    break;
                case 2:
                    xAxis_y = viewHeight / 2;
                    break;
                case 3:
                    xAxis_y = viewHeight;
                    break;
            }
            axisPoints[0] = 0;
            axisPoints[1] = xAxis_y;
            axisPoints[2] = viewWidth;
            axisPoints[3] = xAxis_y;
            pictureCanvas.drawLines(axisPoints, axisPaint);
        }
        picture.endRecording();
        picture.draw(canvas);

        canvas.save();
        // For a picture point (x, y), the first copy lands at (x + viewWidth/2, y). This rotated
        // copy lands at (viewWidth/2 - x, viewHeight - y), so the wave is point-mirrored about the
        // view's centre.
        canvas.rotate(180f);
        canvas.translate(0, -viewHeight);
        canvas.drawPicture(picture);
        canvas.restore();
    }

    private void drawStyle3Segment(int i, BarPoints barPoints, BarPoints lastPoints) {
        // Chart style joins this bar's bottom end to the previous bar's top end. drawStyle4Segment
        // does the reverse, joining this bar's top end to the previous bar's bottom end.
        waveLines[pointsPerBar*i+0] = barPoints.x;
        waveLines[pointsPerBar*i+1] = barPoints.endY;
        waveLines[pointsPerBar*i+2] = lastPoints.x;
        waveLines[pointsPerBar*i+3] = lastPoints.startY;
    }

    private void drawStyle4Segment(int i, BarPoints barPoints, BarPoints lastPoints) {
        waveLines[pointsPerBar * i + 0] = barPoints.x;
        waveLines[pointsPerBar * i + 1] = barPoints.startY;
        waveLines[pointsPerBar * i + 2] = lastPoints.x;
        waveLines[pointsPerBar * i + 3] = lastPoints.endY;
    }

    /**
     * Per-bar geometry in pixels. It is rebuilt on every drawWave and kept in barList so that the
     * next bar can link to it.
     */
    class BarPoints {

        int amplitude;
        int scaled;
        int x;
        int topValue;
        int bottomValue;
        int startY;
        int endY;

        public BarPoints(int value) {
            amplitude = value;
        }
    }

    public interface WaveDrawer{
        public void draw(Canvas canvas);
    }

    public interface TouchListener {
        /**
         * position is the 1-based bar index computed by the touch listener that init installs.
         */
        public void onTouchPosition(int position, MotionEvent event);
    }

}
