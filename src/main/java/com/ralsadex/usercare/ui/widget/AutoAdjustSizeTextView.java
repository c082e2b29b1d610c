/*
 * Shrinks a TextView's font on each draw until the text, measured as one line, fits the width left
 * after start and end padding.
 */
package com.ralsadex.usercare.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

@SuppressLint("DrawAllocation")
public class AutoAdjustSizeTextView extends TextView {
	public AutoAdjustSizeTextView(Context context) {
		super(context);
	}
	
	public AutoAdjustSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AutoAdjustSizeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AutoAdjustSizeTextView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Trial sizes go to a copy of the view's paint, so the real paint changes only at the
		// final setTextSize.
		Paint textViewPaint = new Paint();
		textViewPaint.set(getPaint());
		
		float autoAdjustTextWidth;
		float autoAdjustTextSize = getTextSize();
		float textViewWidthContainPadding = getWidth() - getPaddingStart() - getPaddingEnd();
		autoAdjustTextWidth = textViewPaint.measureText(getText().toString());
		
		// Steps down 1 px at a time. For example, text 240 px wide at size 20 in a 200 px area
		// drops until it fits. Because the loop stops once the size falls below 1, the size never
		// goes below 0.
		while (autoAdjustTextWidth > textViewWidthContainPadding && autoAdjustTextSize >= 1) {
			autoAdjustTextSize -= 1;
			textViewPaint.setTextSize(autoAdjustTextSize);
			autoAdjustTextWidth = textViewPaint.measureText(getText().toString());
		}
		
		// Applied in pixels, the unit getTextSize returns.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, autoAdjustTextSize);
	}
}
