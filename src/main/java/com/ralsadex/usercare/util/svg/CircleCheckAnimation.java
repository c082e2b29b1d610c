/*
 * Animates a circular check control through a fixed sequence timed by wall-clock time: start()
 * begins a 500 ms grow to scaleFactor, then a filling phase raises a wavy level inside the circle,
 * then a 500 ms shrink leads to a done state that is redrawn every frame. Each real setState
 * change restarts startTime, so each phase measures its own elapsed time, while the fill level
 * uses progressTime, which setProgress restarts. The listener picks the done look through
 * isChecked(type), gates setProgress through canUpdate(type), and gets onCheckDone(type) when
 * filling begins. State only advances inside draw, so draw must be called repeatedly.
 */
package com.ralsadex.usercare.util.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;

public class CircleCheckAnimation extends SvgAnimation {

	/**
	 * Numeric values do not follow run order, which is IDLE, CHECKING, FILLING, UNCHECKING, then
	 * CHECK_DONE.
	 */
	private static final int STATE_CHECKING = 1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_FILLING = 2;
	private static final int STATE_CHECK_DONE = 4;
	private static final int STATE_UNCHECKING = 3;

	Paint fillPaint;
	Paint strokePaint;
	Paint grayPaint;
	Paint thinPaint;
	Paint accentPaint;
	Paint orangePaint;
	Paint checkStrokePaint;
	float radius;
	float scale = 1.0f;
	private long startTime;
	/**
	 * Time the fill level last restarted, set on entering FILLING and by an accepted setProgress.
	 */
	private long progressTime;

	private int state = STATE_IDLE;

	float scaleFactor = 1.2f;

	int grayColor = 0xFFE4E7EF;
	int checkColor = 0xFFFFFFFF;
	int fillColor = 0xFF5677FC;
	int orangeColor = 0xFFFF5A20;
	
	private Path circlePath;

	private Path contentPath;

	/**
	 * Offset added to the fill level while filling; drawCheck moves it to 0.5 after the first
	 * half.
	 */
	float progress = 0f;

	private float centerX;

	private float centerY;

	public CircleCheckAnimation(float px,float py,float radio, Path contentPath) {
		fillPaint = new Paint();
		strokePaint = new Paint();
		grayPaint = new Paint();
		thinPaint = new Paint();
		accentPaint = new Paint();
		orangePaint = new Paint();
		checkStrokePaint = new Paint();

		centerX = px;
		centerY = py;
		radius = radio;

		circlePath = new Path();
		circlePath.addCircle(px, py, radio, Direction.CW);
		this.contentPath = contentPath;

		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(fillColor);
		fillPaint.setAntiAlias(true);

		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(4);
		strokePaint.setColor(grayColor);
		strokePaint.setAntiAlias(true);

		grayPaint.setStyle(Style.FILL);
		grayPaint.setColor(grayColor);
		grayPaint.setAntiAlias(true);

		accentPaint.setStyle(Style.FILL);
		accentPaint.setColor(0xFF0000FF);
		accentPaint.setAntiAlias(true);

		orangePaint.setStyle(Style.FILL);
		orangePaint.setColor(orangeColor);
		orangePaint.setAntiAlias(true);

		thinPaint.setStyle(Style.STROKE);
		thinPaint.setStrokeWidth(1);
		thinPaint.setColor(grayColor);
		thinPaint.setAntiAlias(true);

		checkStrokePaint.setStyle(Style.STROKE);
		checkStrokePaint.setStrokeWidth(4);
		checkStrokePaint.setColor(0xFF0000FF);
		checkStrokePaint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		if (state == STATE_IDLE) {
			return;
		}

		if (state == STATE_CHECK_DONE) {
			// Checked look: white disc, grey outline, content filled in fillColor through
			// grayPaint; these paint colours stay changed until reset.
			if (listener.isChecked(type)) {
				fillPaint.setColor(0xFFFFFFFF);
				grayPaint.setColor(fillColor);
				canvas.drawPath(circlePath, fillPaint);
				canvas.drawPath(circlePath, strokePaint);

				canvas.drawPath(contentPath, fillPaint);
				canvas.drawPath(contentPath, grayPaint);
				canvas.drawPath(contentPath, thinPaint);
			} else {
				canvas.save();

				long delta = System.currentTimeMillis() - startTime;

				long duration = 2000;
				// 按 2 秒一个周期，获取当前周期内的进度
				float value = MathUtils.clamp(0f, 1.0f,
						(delta * 1.0f % duration) / duration);

				fillPaint.setColor(0xFFFFFFFF);
				canvas.drawPath(circlePath, fillPaint);

				// Orange pulse is hidden for the first half of the cycle, then fades in and out;
				// e.g. value 0.625 gives 255*0.125*4 = 127.
				if (value < 0.5f) {
					orangePaint.setAlpha(0);
					accentPaint.setColor(fillColor);
				} else if (value < 0.75) {
					orangePaint.setAlpha((int) (255.0 * (value - 0.5) * 4.0));
					accentPaint.setColor(0xFFFFFFFF);
				} else {
					orangePaint.setAlpha((int) (255 * (1 - value) * 4));
					accentPaint.setColor(0xFFFFFFFF);
				}

				// Scale 1 means no transform; this fills the circle orange and clips the content
				// to it until the restore.
				drawScaled(canvas, 1.0f, orangePaint);

				canvas.drawPath(circlePath, strokePaint);

				canvas.drawPath(contentPath, accentPaint);
				canvas.restore();
			}
			return;
		}
		// Other states time a 500 ms phase; e.g. 250 ms into CHECKING gives value 0.5 and scale
		// 1.1.
		float diff = (System.currentTimeMillis() - startTime);
		float value = MathUtils.clamp(0f, 1.0f, diff * 1.0f / 500);
		canvas.save();

		float scal = 1.0f;
		if (state == STATE_CHECKING) { // 放大动画
			scal = 1 + (scaleFactor - 1) * value;
			drawScaled(canvas, scal, fillPaint);
			grayPaint.setAlpha((int) (255 * (1 - value)));

			if (scal >= scaleFactor) {
				setState(STATE_FILLING);
			}
		} else if (state == STATE_UNCHECKING) { // 缩小动画
			// The last shrink frame switches to CHECK_DONE without the scaled circle, leaving scal
			// at 1 for the outline below.
			if (value >= 1) {
				setState(STATE_CHECK_DONE);
			} else {
				scal = scaleFactor - (scaleFactor - 1) * value;
				drawScaled(canvas, scal, fillPaint);
				grayPaint.setAlpha((int) (255 * value));
				// With p held at 1 the second wave pass covers the whole circle, so this colour
				// sets the shrink-phase look.
				if (listener.isChecked(type)) {
					checkStrokePaint.setColor(checkColor);
				} else {
					checkStrokePaint.setColor(orangePaint.getColor());
				}
				drawCheck(canvas);
			}
		} else if (state == STATE_FILLING) {
			scal = scaleFactor;
			drawScaled(canvas, scal, fillPaint);
			grayPaint.setAlpha(0);
			drawCheck(canvas);
		} else {
			scal = 1f;
			fillPaint.setColor(0XFFFFFFFF);
			drawScaled(canvas, scal, fillPaint);
			grayPaint.setAlpha(255);
		}

		canvas.drawPath(contentPath, fillPaint);
		canvas.drawPath(contentPath, grayPaint);
		canvas.drawPath(contentPath, thinPaint);

		canvas.restore();

		// Outline is drawn in its own save block so the circle clip does not cut it.
		canvas.save();
		canvas.translate(-(centerX * scal - centerX), -(centerY * scal - centerY));
		canvas.scale(scal, scal);
		canvas.drawPath(circlePath, strokePaint);
		canvas.restore();
	}

	/**
	 * Scales about the center: shifting by -(c*s - c) first maps c to itself, e.g. c=100, s=1.2
	 * gives -20 and 100*1.2-20 = 100. It leaves the canvas clipped to the circle, so callers wrap
	 * it in save and restore.
	 */
	private void drawScaled(Canvas canvas, float scal, Paint mPaint) {
		canvas.translate(-(centerX * scal - centerX), -(centerY * scal - centerY));
		canvas.scale(scal, scal);
		canvas.drawPath(circlePath, mPaint);
		canvas.clipPath(circlePath);
	}

	/**
	 * An accepted value restarts the 500 ms half-fill timer.
	 */
	public void setProgress(float precent) {
		if (progress != precent && listener.canUpdate(type)) {
			progressTime = System.currentTimeMillis();
			progress = precent;
		}
	}

	private void drawCheck(Canvas canvas) {
		long checkTime = System.currentTimeMillis() - progressTime;

		float p;
		if (state == STATE_UNCHECKING) {
			p = 1f;
		} else {
			// 前0.5个进度在抖动时绘制，后0.5在完成时绘制
			p = MathUtils.clamp(0f, 1.0f, checkTime * 1.0f / 500) * 0.5f;
			// After the first 500 ms the level jumps to full if progress is already 0.5; otherwise
			// setProgress(0.5) restarts progressTime and the level climbs from 0.5 to 1 over
			// another 500 ms. If canUpdate refuses, progress stays 0 and the level holds at half.
			if (p >= 0.5) {
				if (progress == 0.5) {
					p += progress;
				} else {
					setProgress(0.5f);
				}
			} else {
				p += progress;
			}
		}

		// Amplitude multiplier cycles 0, 1, 0, -1, 0 each second; e.g. 375 ms gives 1 - 125/250 =
		// 0.5.
		float fillTime = (System.currentTimeMillis() - startTime) % 1000;
		float multipler = 0f;
		if (fillTime < 250) {
			multipler = MathUtils.clamp(0f, 1.0f, fillTime / 250.0f);
		} else if (fillTime < 500) {
			multipler = MathUtils.clamp(0f, 1.0f, 1 - (fillTime - 250) / 250.0f);
		} else if (fillTime < 750) {
			multipler = MathUtils.clamp(-1.0f, 0f, -(fillTime - 500) / 250.0f);
		} else {
			multipler = MathUtils.clamp(-1.0f, 0f, -1 + (fillTime - 750) / 250.0f);
		}

		double distance = 0.0;
		// One vertical line per pixel column, from the wave height down to the circle bottom; the
		// level centerY + radius - 2*radius*p is the bottom at p = 0 and the top at p = 1, and the
		// sine spans one full period across the diameter.
		for (int x = (int) (centerX - radius); x < (centerX + radius); x++) {
			if (state == STATE_UNCHECKING) {
				distance = centerY + radius - 2 * radius * p;
			} else {
				distance = centerY + radius + radius
						* 1 / 5 * multipler
						* Math.sin(2 * (x - centerX + radius) * Math.PI / (radius * 2)) - 2
						* radius * p;
			}
			canvas.drawLine(x, (int) distance, x, centerY + radius,
					strokePaint);
		}

		// Opposite sign gives a mirrored wave in the check colour, drawn over the first.
		for (int x = (int) (centerX - radius); x < (centerX + radius); x++) {
			if (state == STATE_UNCHECKING) {
				distance = centerY + radius - 2 * radius * p;
			} else {
				distance = centerY + radius
						- radius
						/ 5
						* multipler
						* Math.sin(2 * (x - centerX + radius) * Math.PI / (radius * 2)) - 2
						* radius * p;
			}
			canvas.drawLine(x, (int) distance, x, centerY + radius,
					checkStrokePaint);
		}
		// In UNCHECKING this repeats the current state and so changes nothing.
		if (p >= 1) {
			setState(STATE_UNCHECKING);
		}
	}

	@Override
	public void setScale(float scale) {
		this.scale = scale;
		strokePaint.setStrokeWidth(4 * scale);
	}

	@Override
	public void setColor(int color) {
		checkColor = color;
		accentPaint.setColor(checkColor);
	}

	@Override
	public void start() {
		// Ignored unless idle, so reset must come before a replay.
		if (state == STATE_IDLE) {
			setState(STATE_CHECKING);
			startTime = System.currentTimeMillis();
			progress = 0.0f;
		}
	}

	private void setState(int state) {
		if (this.state != state) {
			startTime = System.currentTimeMillis();
			this.state = state;

			if (this.state == STATE_FILLING) {
				progressTime = System.currentTimeMillis();
				// onCheckDone runs on a new thread, not the thread calling draw.
				new Thread(new Runnable() {
					@Override
					public void run() {
						listener.onCheckDone(type);
					}
				}).start();
			}
		}
	}

	@Override
	public void reset() {
		// Restores the paint colours that the checked done state overwrites.
		setState(STATE_IDLE);
		startTime = System.currentTimeMillis();
		progress = 0.0f;
		fillPaint.setColor(fillColor);
		grayPaint.setColor(grayColor);
	}

	@Override
	public boolean isFinished() {
		return state == STATE_CHECK_DONE;
	}

	@Override
	public void setStrokeColor(int color) {
		checkStrokePaint.setColor(color);
	}

	@Override
	public void setFillColor(int color) {
		accentPaint.setColor(color);
	}
}
