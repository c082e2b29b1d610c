/*
 * Draws a filled disc that grows from the center to full radius over 500 ms after start(), then
 * settles into a white disc with a grey outline redrawn each frame. setState restarts startTime on
 * every real change, and the switch to the done state happens inside the expanding draw, so draw
 * must keep being called for the animation to finish. Nothing is drawn while idle.
 */
package com.ralsadex.usercare.util.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;

public class CircleExpandAnimation extends SvgAnimation {

  private static final int STATE_CHECKING = 2;
  private static final int STATE_IDLE = 0;
  private static final int STATE_CHECK_DONE = 4;

  Paint fillPaint;
  Paint strokePaint;
  Paint ringPaint;

  float radius;
  private float centerX;
  private float centerY;

  private Path circlePath;

  private long startTime;

  private int state = STATE_IDLE;
  float scale = 1.0f;

  public CircleExpandAnimation(float px, float py, float radio) {
    fillPaint = new Paint();
    strokePaint = new Paint();
    ringPaint = new Paint();

    centerX = px;
    centerY = py;
    radius = radio;

    circlePath = new Path();
    circlePath.addCircle(px, py, radio, Direction.CW);

    fillPaint.setStyle(Style.FILL);
    fillPaint.setColor(0xFFFFFFFF);
    fillPaint.setAntiAlias(true);

    strokePaint.setStyle(Style.STROKE);
    strokePaint.setStrokeWidth(4);
    strokePaint.setColor(0xFFC6D1E7);
    strokePaint.setAntiAlias(true);

    ringPaint.setStyle(Style.FILL);
    ringPaint.setColor(0xFF0000FF);
    ringPaint.setAntiAlias(true);
  }

  @Override
  public void draw(Canvas canvas) {
    if (state == STATE_IDLE) {
      return;
    }

    if (state == STATE_CHECK_DONE) {
      // The grey outline uses strokePaint, so ringPaint keeps its fill style and colour.
      canvas.drawPath(circlePath, fillPaint);
      canvas.drawPath(circlePath, strokePaint);
      return;
    }

    if (state == STATE_CHECKING) {
      drawExpanding(canvas);
    }
  }

  private void drawExpanding(Canvas canvas) {
    long fillTime = System.currentTimeMillis() - startTime;
    // Grows linearly with time; e.g. 250 ms gives percent 0.5 and a disc of half the radius.
    float percent = MathUtils.clamp(0f, 1.0f, (fillTime * 1.0f / 500));

    canvas.drawCircle(centerX, centerY, radius * percent, ringPaint);

    // The frame that reaches full size still draws the full disc; the done look starts on the next
    // frame.
    if (percent >= 1) {
      setState(STATE_CHECK_DONE);
    }
  }

  @Override
  public void setScale(float scale) {
    this.scale = scale;
    // Scale affects only the outline width, e.g. 1.5 gives 6.
    strokePaint.setStrokeWidth(4 * scale);
  }

  @Override
  public void setColor(int color) {
    // Colours only the growing disc; the done state does not draw with ringPaint.
    ringPaint.setColor(color);
  }

  @Override
  public void start() {
    // Ignored unless idle, so reset must come before a replay.
    if (state == STATE_IDLE) {
      setState(STATE_CHECKING);
      startTime = System.currentTimeMillis();
    }
  }

  private void setState(int state) {
    if (this.state != state) {
        startTime = System.currentTimeMillis();
        this.state = state;
    }
  }

  @Override
  public void reset() {
    setState(STATE_IDLE);
    startTime = System.currentTimeMillis();
  }

  @Override
  public boolean isFinished() {
    return state == STATE_CHECK_DONE;
  }

  @Override
  public void setStrokeColor(int color) {

  }

  @Override
  public void setFillColor(int color) {

  }
}
