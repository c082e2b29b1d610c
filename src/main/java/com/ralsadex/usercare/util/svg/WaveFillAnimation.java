/*
 * While idle or done, draws the content path outlined in highlightPaint. After start() it runs a
 * one-second phase that fills and clips to the path and draws a wave-topped block of vertical
 * lines whose level drops from the top of the circle to its bottom. When the level reaches the
 * bottom the state becomes done, and draw returns to the outline. Timing comes from wall-clock
 * time, so draw must be called repeatedly.
 */
package com.ralsadex.usercare.util.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

public class WaveFillAnimation extends SvgAnimation {

	private static final int STATE_CHECKING = 2;
	private static final int STATE_IDLE = 0;
	private static final int STATE_CHECK_DONE = 4;
	private static final int STATE_UNCHECKING = 3;

	Paint fillPaint;
	Paint strokePaint;
	float radius;
	float scale = 1.0f;
	private long startTime;

	private int state = STATE_IDLE;

	private Path path;

	Paint highlightPaint;

	/**
	 * Fill level from 1 at the top to 0 at the bottom, recomputed from time on every wave frame.
	 */
	private float fraction = 1.0f;

	private float centerX;

	private float centerY;

	public WaveFillAnimation(float px,float py,float radio, Path contentPath) {
		fillPaint = new Paint();
		strokePaint = new Paint();
		highlightPaint = new Paint();

		centerX = px;
		centerY = py;
		radius = radio;

		path = contentPath;

		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(0x5677FC);
		fillPaint.setAntiAlias(true);

		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(4);
		strokePaint.setColor(0xFFC6D1E7);
		strokePaint.setAntiAlias(true);

		highlightPaint.setStyle(Style.STROKE);
		highlightPaint.setStrokeWidth(4);
		highlightPaint.setColor(0xFFFFFFFF);
		highlightPaint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		// Idle and done share the same plain outline.
		if ((state == STATE_IDLE) || (state == STATE_CHECK_DONE)) {
			canvas.drawPath(path, highlightPaint);
			return;
		}
		canvas.save();
		canvas.drawPath(path, fillPaint);
		// The clip keeps the wave lines inside the content path until the restore below.
		canvas.clipPath(path);

		if (state == STATE_CHECKING) {
			drawWave(canvas);
		}

		canvas.restore();

		canvas.save();
		// Outline is drawn after the restore so it is not clipped.
		canvas.drawPath(path, strokePaint);
		canvas.restore();
	}

	/**
	 * 画波浪动画 
	 * 
	 * 将每秒的动画分为四个阶段，
	 * 根据阶段内的进度和竖线在 X 轴上的位置（取 sin 值），确定每条竖线的 Y 值
	 */
	private void drawWave(Canvas canvas) {
		long fillTime = System.currentTimeMillis() - startTime;
		// Drops linearly over 1000 ms; e.g. 250 ms gives 0.75, putting the level at centerY +
		// radius - 1.5*radius.
		fraction = (1 - MathUtils.clamp(0f, 1.0f, (fillTime * 1.0f / 1000.0f)));

		// 将变化过程分为四个阶段 
		float alpha = fillTime % 1000;
		// The multiplier cycles 0, 1, 0, -1, 0 each second; e.g. 600 ms gives -(100/250) = -0.4.
		float multipler = 0f;
		if (alpha < 250) {
			multipler = MathUtils.clamp(0f, 1.0f, alpha / 250.0f);
		} else if (alpha < 500) {
			multipler = MathUtils.clamp(0f, 1.0f, 1 - (alpha - 250) / 250.0f);
		} else if (alpha < 750) {
			multipler = MathUtils.clamp(-1.0f, 0f, -(alpha - 500) / 250.0f);
		} else {
			multipler = MathUtils.clamp(-1.0f, 0f, -1 + (alpha - 750) / 250.0f);
		}

		double distance = 0.0;
		// The sine argument (x - left)*PI/radius covers one full period across the diameter, so
		// the wave is zero at both edges and at the center; lines run from the wave height down to
		// centerY + radius.
		for (int x = (int) (centerX - radius); x < (centerX + radius); x++) {
			if (state == STATE_UNCHECKING) {
				distance = centerY + radius - 2 * radius * fraction;
			} else { // 画波浪
				distance = centerY
						+ radius
						+ radius
						* 1 / 5 * multipler
						* Math.sin(2 * (x - centerX + radius) * Math.PI / (radius * 2))
						- 2 * radius * fraction;
			}
			canvas.drawLine(x, (int) distance, x, centerY + radius,
					strokePaint);
		}
		// The second pass uses the highlight colour with a fixed amplitude of 5 units and the
		// opposite sign, drawn over the first wave.
		for (int x = (int) (centerX - radius); x < (centerX + radius); x++) {
			if (state == STATE_UNCHECKING) {
				distance = centerY + radius - 2 * radius * fraction;
			} else {
				distance = centerY
						+ radius
						- 5
						* multipler
						* Math.sin(2 * (x - centerX + radius) * Math.PI
								/ (radius * 2)) - 2 * radius * fraction;
			}
			canvas.drawLine(x, (int) distance, x, centerY + radius,
					highlightPaint);
		}
		// Fraction reaches 0 only once 1000 ms have passed, which ends the phase.
		if (fraction <= 0) {
			setState(STATE_CHECK_DONE);
		}
	}

	@Override
	public void setScale(float scale) {
		this.scale = scale;
		// Scale only widens the wave and outline stroke, e.g. 2 gives 8.
		strokePaint.setStrokeWidth(4 * scale);
	}

	@Override
	public void setColor(int color) {
		// Recolours both the idle/done outline and the second wave.
		highlightPaint.setColor(color);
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

			if (this.state == STATE_CHECKING) {
				fraction = 0.0f;
			}
		}
	}

	@Override
	public void reset() {
		setState(STATE_IDLE);
		startTime = System.currentTimeMillis();
		fraction = 0.0f;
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
