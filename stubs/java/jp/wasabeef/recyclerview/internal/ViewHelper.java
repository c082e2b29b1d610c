/*
 * Stand-in for recyclerview-animators' internal ViewHelper (no served version fits the support
 * library): the one member the app's AnimationAdapter calls.
 */
package jp.wasabeef.recyclerview.internal;

import android.view.View;

/**
 * Resets a recycled view's animated properties.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void clear(View v) {
        v.setAlpha(1);
        v.setScaleY(1);
        v.setScaleX(1);
        v.setTranslationY(0);
        v.setTranslationX(0);
        v.setRotation(0);
        v.setRotationY(0);
        v.setRotationX(0);
        v.setPivotY(v.getMeasuredHeight() / 2f);
        v.setPivotX(v.getMeasuredWidth() / 2f);
        v.animate().setInterpolator(null).setStartDelay(0);
    }
}
