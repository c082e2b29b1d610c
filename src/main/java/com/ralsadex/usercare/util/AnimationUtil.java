package com.ralsadex.usercare.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The small view animations of the diagnosis screens.
 */
public class AnimationUtil {

    /**
     * Animates the view's height from one value to another.
     */
    public static void animateHeight(final View view, int from, int to, long durationMs) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * Fades the view out and hides it.
     */
    public static void animateOut(final View view, long durationMs) {
        view.animate().alpha(0f).setDuration(durationMs).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Shows the label, fading it in after the delay.
     */
    public static void showLabel(TextView label, long delayMs) {
        fadeIn(label, delayMs);
    }

    /**
     * Shows the icon, fading it in after the delay.
     */
    public static void showIcon(ImageView icon, long delayMs) {
        fadeIn(icon, delayMs);
    }

    private static void fadeIn(View view, long delayMs) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setStartDelay(delayMs).setDuration(200).start();
    }
}
