/*
 * Draws a filled circle in the set color with white text centered over it, and redraws whenever
 * setText or setColor changes a value.
 */
package com.ralsadex.usercare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.View;

import com.ralsadex.usercare.bb.R;

public class ColorCycleView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text;
	private int color;
	
	public void setText(String text) {
		this.text = text;
		invalidate();
	}
	
	public void setColor(int color) {
		// Invalidates, so the new color shows on the next draw.
		this.color = color;
		invalidate();
	}
	
	public ColorCycleView(Context context) {
		this(context, null);
	}
	
	public ColorCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		paint.setColor(color);
		float x = (float) (getWidth() / 2);
		// The center and radius both use half the width, so the circle fits only when the height
		// is at least the width.
		canvas.drawCircle(x, x, x, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.text_size_general_tip));
		paint.setTextAlign(Align.CENTER);
		FontMetrics fm = paint.getFontMetrics();
		float textHeight = fm.bottom - fm.top;
		// Centers the font's top-to-bottom box vertically. For example, height 100 with top -20
		// and bottom 5 gives a 25 px box, an offset of 37.5 and a baseline at 100 - 37.5 - 5 =
		// 57.5.
		float offsetY = (height - textHeight) / 2;
		float y = height - offsetY - fm.bottom;
		x = width / 2;
		canvas.drawText(text, x, y, paint);
	}
}
