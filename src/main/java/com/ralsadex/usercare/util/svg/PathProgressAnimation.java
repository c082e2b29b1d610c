/*
 * Strokes a path progressively: after start(), a dash whose visible length equals the distance
 * travelled reveals the path, and a dot marks the head, moving at the shared speed in length units
 * per millisecond. When the distance reaches the path length the state becomes done, and the whole
 * path is then stroked without the dot.
 */
package com.ralsadex.usercare.util.svg;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;

public class PathProgressAnimation extends SvgAnimation {

  PathMeasure pathMeasure;
  /**
   * Shared with PathTrailAnimation; e.g. 0.1 makes a path 300 long take 3000 ms.
   */
  public static float speed = 0.1f;
  Paint dotPaint;
  Paint trailPaint;

  float scale = 1.0f;

  private long startTime;

  private static final int STATE_CHECKING = 2;
  private static final int STATE_IDLE = 0;
  private static final int STATE_CHECK_DONE = 4;

  private int state = STATE_IDLE;
  private Path path;

  public PathProgressAnimation(Path path) {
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
    // Strict bounds: a distance of 0 or of the full length gives null, so callers must check.
    if (distance > 0 && distance < pathMeasure.getLength()) {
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
      // Clears the dash left from the last animated frame so the whole path is stroked.
      trailPaint.setPathEffect(null);
      canvas.drawPath(path, trailPaint);
      return;
    }

    long delta = System.currentTimeMillis() - startTime;
    float value = speed * delta;
    // On the frame that reaches the length, getPointAt returns null and nothing is drawn; the done
    // path appears on the next frame.
    if (value >= getLength()) {
      setState(STATE_CHECK_DONE);
    }

    Point p = getPointAt(value);
    if (p != null) {
      // Dash intervals {value, length - value} show only the travelled part, e.g. length 200 at
      // value 50 draws 50 and leaves 150 as gap.
      trailPaint.setPathEffect(new DashPathEffect(new float[] { value, getLength() - value }, 0));
      canvas.drawPath(path, trailPaint);
      canvas.drawCircle(p.x, p.y, 10 * scale, dotPaint);
    }
  }

  @Override
  public void setScale(float scale) {
    // Only the dot radius uses the scale.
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
