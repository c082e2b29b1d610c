/*
 * Wraps a single TextView, built from the same XML attributes, inside a RelativeLayout. The text
 * and its background live on the child, while the layout itself carries the shadow. The background
 * setters and getBackground are redirected to the child. setButtonBitmap decides the pressed look:
 * on API 21 and up the background is wrapped in a RippleDrawable. Below that, a bitmap background
 * gets a darkened copy that onTouchEvent swaps in while a touch is down. applyShadow and
 * setShadowState call setBackgroundDrawable, not the overridden setBackground, so they reach the
 * layout's own background.
 */
package com.ralsadex.usercare.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.utils.DisplayUtils;
import com.ralsadex.usercare.bb.R;

public class TButton extends RelativeLayout {
    TextView textView;

    /**
     * These namespaces are used to read android:enabled, the layout sizes and the need_shadow flag
     * straight from the AttributeSet.
     */
    final String androidNamespace = "http://schemas.android.com/apk/res/android";
    final String autoNamespace = "http://schemas.android.com/apk/res-auto";

    Drawable normalDrawable;
    Drawable pressedDrawable;
    Drawable shadowDrawable;
    boolean needShadow=true;


    private final float[] brightenMatrix = {
        1, 0, 0, 0, 50,
        0, 1, 0, 0, 50,
        0, 0, 1, 0, 50,
        0, 0, 0, 1, 0
    };
    /**
     * Subtracts 50 from each of red, green and blue and leaves alpha unchanged. It is applied to
     * the pressed copy of a bitmap background.
     */
    private final float[] darkenMatrix = {
         1, 0, 0, 0, -50,
         0, 1, 0, 0, -50,
         0, 0, 1, 0, -50,
         0, 0, 0, 1, 0
    };
    private final float[] identityMatrix = {
         1, 0, 0, 0, 0,
         0, 1, 0, 0, 0,
         0, 0, 1, 0, 0,
         0, 0, 0, 1, 0
    };
    /**
     * True only on a pre-21 build whose current background is a BitmapDrawable. This is what
     * enables the drawable swap in onTouchEvent.
     */
    boolean useColorFilter = false;

    Context context;

    public TButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributes(attrs);
    }

    /**
     * Turns the shadow on through applyShadow, which uses elevation on API 21 and up, or off by
     * clearing this layout's background and elevation.
     */
    public void setShadowState(boolean isNeed) {
        needShadow =isNeed;
        if(!isNeed) {
            setBackgroundDrawable(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                setElevation(0);
        } else
            applyShadow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps clickability in step with enabled, matching applyAttributes, which sets it from
        // android:enabled.
        setClickable(enabled);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        
        super.onLayout(changed, left, top, right, bottom);
        
    }

    private void applyAttributes(AttributeSet attrs) {
        setPadding(0, 0, 0, 0);
        shadowDrawable = getResources().getDrawable(R.drawable.default_button_shadow);

        final boolean enable = attrs.getAttributeBooleanValue(androidNamespace, "enabled", true);
        // Each layout size defaults to MATCH_PARENT when its attribute is absent. Both become the
        // child TextView's layout params.
        int layout_width = attrs.getAttributeIntValue(androidNamespace, "layout_width", RelativeLayout.LayoutParams.MATCH_PARENT);
        int layout_height = attrs.getAttributeIntValue(androidNamespace, "layout_height", RelativeLayout.LayoutParams.MATCH_PARENT);

        boolean showShadow =  attrs.getAttributeBooleanValue(autoNamespace,"need_shadow",true);

        setClickable(enable);

        if(showShadow)
            applyShadow();

        // The child receives the same attrs, so the text, text styling and any android:background
        // in the XML apply to it. getBG then reuses that background, or falls back to the default
        // button drawable.
        textView = new TextView(context, attrs);
        // The child mirrors the layout's pressed and enabled states, so its ripple or state
        // drawables react to touches the layout receives.
        textView.setDuplicateParentStateEnabled(true);
        setButtonBitmap(getBG());
        LayoutParams lp = new LayoutParams(layout_width, layout_height);
        // -1 is RelativeLayout.TRUE.
        lp.addRule(CENTER_IN_PARENT, -1);
        textView.setGravity(Gravity.CENTER);
        textView.setAllCaps(true);
        addView(textView, lp);

    }

    @Override
    public void setBackground(Drawable background) {
        // While the super constructor runs, textView is still null, so a background passed in at
        // that point is ignored here. It reaches the child through attrs instead.
        if(textView != null)
            setButtonBitmap(background);
    }

    public void setTextViewBackground(Drawable drawable){
        if(textView != null)
            setButtonBitmap(drawable);
    }

    @Override
    public Drawable getBackground() {
        return textView != null ? textView.getBackground() : null;
    }

    private Drawable getBG() {
        Drawable bg = textView.getBackground();
        if (bg == null)
            bg = getResources().getDrawable(R.drawable.t_btn_default_background);
        return bg;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(int resid) {
        textView.setText(resid);
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels (sp).
     */
    public void setTestSize(int px) {
        textView.setTextSize(px);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setButtonBitmap(int resid) {
        setButtonBitmap(getResources().getDrawable(resid));
    }

    private void applyShadow(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(DisplayUtils.dpToPx(getContext(), 1.0F));
        }else{
            setBackgroundDrawable(shadowDrawable);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setButtonBitmap(Drawable bg) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_enabled}
                    },
                    new int[]{
                            Color.argb(64,0,0,0)
                    });
            // The background becomes the ripple's content, with no mask. The ripple colour is
            // black at alpha 64 for the enabled state.
            RippleDrawable rippleDrawable = new RippleDrawable(colorStateList,bg,null);
            textView.setBackgroundDrawable(rippleDrawable);
        } else {
            normalDrawable = bg;
            useColorFilter = false;

            if (normalDrawable instanceof BitmapDrawable) {
                Bitmap bp = ((BitmapDrawable) normalDrawable).getBitmap();
                // A second drawable over the same bitmap, so the colour filter darkens only the
                // pressed copy.
                pressedDrawable = new BitmapDrawable(getResources(), bp);
                pressedDrawable.setColorFilter(new ColorMatrixColorFilter(darkenMatrix));
                useColorFilter = true;
            }
            textView.setBackgroundDrawable(normalDrawable);
        }
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);
        textView.setVisibility(v);
    }

    public String getText() {
        return textView.getText().toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events leave whichever drawable is showing. The event still goes to super so that
        // click handling proceeds.
        if (useColorFilter) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                textView.setBackgroundDrawable(pressedDrawable);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                textView.setBackgroundDrawable(normalDrawable);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                textView.setBackgroundDrawable(normalDrawable);
            }
        }
        return super.onTouchEvent(event);
    }
  
}
