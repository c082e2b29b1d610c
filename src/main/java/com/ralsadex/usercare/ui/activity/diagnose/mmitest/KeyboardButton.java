/*
 * A Button that draws its own test string at a fixed position instead of the standard text. The
 * string is red once the button is marked failed and otherwise uses the stored color, and getText
 * returns it. Each setter stores its value and calls invalidate so the change is redrawn.
 */
package com.ralsadex.usercare.ui.activity.diagnose.mmitest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class KeyboardButton extends Button
{
    private String testString = "";
    private boolean pressed = false;
    private int textColor = Color.BLACK;
    /**
     * Static, so every instance shares one 40-pixel text size.
     */
    private static int textSize = 40;
    private boolean buttonFailed = false;

    public KeyboardButton(Context ctx)
    {
        super(ctx, null);
    }

    public KeyboardButton(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }

    public void setTestString(String string)
    {
        testString = string;
        invalidate();
    }

    public void setPress(boolean toggle)
    {
        pressed = toggle;
        invalidate();
    }

    /**
     * Overrides Button's text color: the value is kept only for this class's own drawing and is
     * not passed to super.
     */
    @Override
    public void setTextColor(int tColor)
    {
        textColor = tColor;
        invalidate();
    }

    public void setButtonFailed(boolean fail)
    {
        buttonFailed = fail;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Paint clickMePaint = new Paint();
        clickMePaint.setAntiAlias(true);
        clickMePaint.setTextSize(textSize);

        if (buttonFailed)
            clickMePaint.setColor(Color.RED);
        else
            clickMePaint.setColor(textColor);

		int x = 25;
		// Baseline that centres a 40-pixel text band vertically. For a height of 100 it is (100 -
		// 40) / 2 + 40 = 70.
		int y = (this.getHeight() - textSize) / 2 + textSize;

		canvas.drawText(testString, x, y, clickMePaint);
    }

    @Override
    public String getText()
    {
        return testString;
    }

}
