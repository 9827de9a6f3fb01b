/*
 * Fluent builder that gathers per-view animators from ViewAnimatorBuilder entries and plays them
 * all at once in one AnimatorSet. animate makes a chain with one builder, and property calls such
 * as alpha go to the newest builder. start collects every builder's animators, applies each
 * builder's interpolator, gives the set one duration and links the chain's listeners to the set's
 * start and end. The duration and the update listeners are read once, in start, so they must be
 * set before it.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Builders add their animators to the chain; start() plays all of them together for the chain's
 * duration and tells the chain's listeners.
 */
public class AnimatorChain {
    public final List<ViewAnimatorBuilder> builders = new ArrayList<>();
    public final List<ChainListener> listeners = new ArrayList<>();
    public final List<ChainUpdateListener> updateListeners = new ArrayList<>();
    /**
     * Milliseconds. It is applied to the whole set in start, which overrides each animator's own
     * duration.
     */
    public long duration = 300;
    /**
     * Null until start runs, and replaced by each later start.
     */
    public AnimatorSet animatorSet;

    /**
     * Starts a chain on the views; the property calls that follow animate them.
     */
    public static AnimatorChain animate(View... views) {
        AnimatorChain chain = new AnimatorChain();
        chain.builders.add(new ViewAnimatorBuilder(chain, views));
        return chain;
    }

    public AnimatorChain alpha(float... values) {
        // Goes to the last builder in the list. A chain made with the plain constructor has no
        // builder, so get(-1) throws IndexOutOfBoundsException.
        builders.get(builders.size() - 1).alpha(values);
        return this;
    }

    public AnimatorChain setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatorChain addListener(ChainListener listener) {
        listeners.add(listener);
        return this;
    }

    public AnimatorChain addUpdateListener(ChainUpdateListener listener) {
        updateListeners.add(listener);
        return this;
    }

    public AnimatorChain onStart(final Runnable action) {
        // Only onStart is overridden, so onStop keeps the interface's empty default.
        return addListener(new ChainListener() {
            @Override
            public void onStart() {
                action.run();
            }
        });
    }

    public AnimatorChain onStop(final Runnable action) {
        return addListener(new ChainListener() {
            @Override
            public void onStop() {
                action.run();
            }
        });
    }

    /**
     * Plays the animators of every builder together; onStart runs before the first frame, onStop
     * after the last one or on cancel.
     */
    public void start() {
        List<Animator> all = new ArrayList<>();
        for (ViewAnimatorBuilder builder : builders) {
            // A null interpolator leaves each animator with the interpolator it already has.
            Interpolator interpolator = builder.getInterpolator();
            for (Animator animator : builder.getAnimators()) {
                if (interpolator != null) {
                    animator.setInterpolator(interpolator);
                }
                all.add(animator);
            }
        }
        AnimatorSet set = new AnimatorSet();
        // Every child starts at the same moment and runs for duration milliseconds, so all of them
        // end together unless one has a start delay.
        set.playTogether(all);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Iterates over a copy, so a listener can add or remove listeners while it is
                // being told without a ConcurrentModificationException.
                for (ChainListener listener : new ArrayList<>(listeners)) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The set also calls onAnimationEnd after a cancel, which is how onStop covers
                // cancellation.
                for (ChainListener listener : new ArrayList<>(listeners)) {
                    listener.onStop();
                }
            }
        });
        // The animators share one duration, so the first one's fraction is the chain's.
        if (!updateListeners.isEmpty() && !all.isEmpty() && all.get(0) instanceof ValueAnimator) {
            ((ValueAnimator) all.get(0)).addUpdateListener(animation -> {
                // Update listeners follow only the first animator's frames. When that animator is
                // not a ValueAnimator, or there are no animators, the guard above skips this and
                // update listeners are never called.
                for (ChainUpdateListener listener : updateListeners) {
                    listener.onUpdate(animation.getAnimatedFraction());
                }
            });
        }
        animatorSet = set;
        set.start();
    }
}
