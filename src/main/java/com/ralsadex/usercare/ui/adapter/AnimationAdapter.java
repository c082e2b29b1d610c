package com.ralsadex.usercare.ui.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import jp.wasabeef.recyclerview.internal.ViewHelper;

/**
 * Wraps another adapter and delegates creation, binding, item count and view types to it, then
 * slides each bound item view in along Y after a delay that grows with its position.
 */
public class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The animation duration.
     */
    private int animationDuration = 300; // ms

    /**
     * The animation interpolator.
     */
    private Interpolator interpolator = new LinearInterpolator();

    /**
     * The last animated position.
     */
    private int lastAnimatedPosition = -1;

    /**
     * Indicates if the item views should be animated only the first time they are displayed.
     */
    private boolean firstOnly = true;

    /**
     * The wrapped adapter.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
    private int initialTranslation;

    private Handler handler = new Handler();

    /**
     * Creates a new {@link AnimationAdapter} instance.
     *
     * @param wrapped
     *            The wrapped {@link RecyclerView.Adapter}. Cannot be {@code null}.
     * @param initialTranslation
     *            The Y translation the item views start their animation from.
     */
    public AnimationAdapter( RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped, int initialTranslation)
    {
        // Used without a null check, so a null adapter fails on the first delegated call.
        wrappedAdapter = wrapped;
        this.initialTranslation = initialTranslation;
    }

    /**
     * Creates the animators used to animate the View of the {@link RecyclerView.ViewHolder}. Default
     * implementation returns a translationY animator :
     *
     * <pre>
     * ObjectAnimator.ofFloat(view, "translationY", initialTranslation, 0);
     * </pre>
     *
     * Can be overriden to return other animators. Each of them is started with the configured
     * duration and interpolator.
     *
     * @param view
     *            The View of the {@link RecyclerView.ViewHolder} to animate.
     * @return An array of {@link ObjectAnimator}.
     */
    protected Animator[] createAnimators(View view)
    {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", initialTranslation, 0);

        return new ObjectAnimator[] { objectAnimator };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        // Hidden until its delayed ItemAnimationTask runs, so the item never shows at its resting
        // place before sliding in.
        holder.itemView.setVisibility(View.INVISIBLE);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        wrappedAdapter.onBindViewHolder(holder, position);

        int adapterPosition = holder.getAdapterPosition();
        // With firstOnly set, lastAnimatedPosition only grows, so scrolling back to earlier items
        // does not replay their animation.
        if (!firstOnly || adapterPosition > lastAnimatedPosition)
        {
            // The delay uses the bind position: position 4 starts after 4 * 50 = 200 ms.
            long startDelay = position * 50;
            handler.postAtTime(new ItemAnimationTask(holder.itemView), holder.itemView,
                    SystemClock.uptimeMillis() + startDelay);

            lastAnimatedPosition = adapterPosition;
        }
        else
        {
            ViewHelper.clear(holder.itemView);
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount()
    {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        // Only the pending animation of the detached item is removed, and its view is shown.
        handler.removeCallbacksAndMessages(holder.itemView);
        holder.itemView.setVisibility(View.VISIBLE);
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Sets the animation duration.
     *
     * @param animationDuration
     *            The duration in ms. Cannot be negative.
     */
    public void setAnimationDuration(int animationDuration)
    {
        this.animationDuration = animationDuration;
    }

    /**
     * Indicates if the item views should be animated only the first time they are displayed.
     *
     * @param firstOnly
     *            {@code true} to animate item views only the first time they are displayed,
     *            {@code false} otherwise.
     */
    public void setFirstOnly(boolean firstOnly)
    {
        this.firstOnly = firstOnly;
    }

    class ItemAnimationTask implements Runnable
    {
        final View target;

        public ItemAnimationTask( View target)
        {
            this.target = target;
        }

        @Override
        public void run()
        {
            // Made visible just before the animation starts, which begins from initialTranslation.
            target.setVisibility(View.VISIBLE);

            // Animators are created again on each run, so an override of createAnimators gets a
            // fresh set for every item. Duration and interpolator are read here, at run time.
            Animator[] animators = createAnimators(target);

            for ( Animator anim: animators)
            {
                anim.setDuration(animationDuration);
                anim.setInterpolator(interpolator);
                anim.start();
            }
        }
    }
}
