/*
 * Reveals a path the same way as the progress animation and reads its static speed, but the
 * finished state keeps the head dot at the path's end. After start(), each draw sizes a dash to
 * the travelled distance and draws a dot at that point. Reaching the path length switches to done,
 * where the full path and the end dot are drawn every frame.
 */
package com.ralsadex.usercare.util.svg;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;

public class PathTrailAnimation extends SvgAnimation {

  PathMeasure pathMeasure;
  Paint dotPaint;
  Paint trailPaint;

  float scale = 1.0f;

  private long startTime;

  private static final int STATE_CHECKING = 2;
  private static final int STATE_IDLE = 0;
  private static final int STATE_CHECK_DONE = 4;

  private int state = STATE_IDLE;
  private Path path;

  public PathTrailAnimation(Path path) {
    dotPaint = new Paint();
    trailPaint = new Paint();

    this.path = path;
    pathMeasure = new PathMeasure(path, false);

    trailPaint.setStyle(Style.STROKE);
    trailPaint.setStrokeWidth(8);
    trailPaint.setColor(0xFF0000FF);
    dotPaint.setColor(0xFF0000FF);

    dotPaint.setAntiAlias(true);
  }

  protected Point getPointAt(float distance) {
    Point p = null;
    // The upper bound is inclusive, unlike the progress variant, so the end point itself resolves;
    // the done state's getPointAt(getLength()) relies on this.
    if (distance > 0 && distance <= pathMeasure.getLength()) {
      p = new Point();
      float position[] = new float[2];
      pathMeasure.getPosTan(distance, position, null);
      p.x = (int) position[0];
      p.y = (int) position[1];
    }

    return p;
  }

  public float getLength() {
    return pathMeasure.getLength();
  }

  @Override
  public void draw(Canvas canvas) {
    if (state == STATE_IDLE) {
      return;
    }

    if (state == STATE_CHECK_DONE) {
      Point p = getPointAt(getLength());
      trailPaint.setPathEffect(null);
      canvas.drawPath(path, trailPaint);
      canvas.drawCircle(p.x, p.y, 10 * scale, dotPaint);
      return;
    }

    long delta = System.currentTimeMillis() - startTime;
    // Changing PathProgressAnimation.speed changes this animation's pace too.
    float value = PathProgressAnimation.speed * delta;
    // If the last animated frame overshoots the length, getPointAt returns null and that frame
    // draws nothing.
    if (value >= getLength()) {
      setState(STATE_CHECK_DONE);
    }

    Point p = getPointAt(value);
    if (p != null) {
      // Dash of value on, then length - value off; e.g. 120 of 400 is visible at value 120.
      trailPaint.setPathEffect(new DashPathEffect(new float[] { value, getLength() - value }, 0));
      canvas.drawPath(path, trailPaint);
      canvas.drawCircle(p.x, p.y, 10 * scale, dotPaint);
    }
  }

  @Override
  public void setScale(float scale) {
    // Only the dot radius uses the scale, e.g. 2 gives 20.
    this.scale = scale;
  }

  @Override
  public void setColor(int color) {
    trailPaint.setColor(color);
    dotPaint.setColor(color);
  }

  private void setState(int state) {
    if (this.state != state) {
      startTime = System.currentTimeMillis();
      this.state = state;
    }
  }

  @Override
  public void start() {
    if (state == STATE_IDLE) {
      setState(STATE_CHECKING);
      startTime = System.currentTimeMillis();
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
