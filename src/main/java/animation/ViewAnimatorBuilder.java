/*
 * Collects property animations for a group of views on behalf of an AnimatorChain. Each property
 * call adds one ObjectAnimator per view to a shared list, while duration and listeners are passed
 * straight to the chain rather than kept here. A fluent sequence of calls ends in finish, which
 * starts the chain and returns it.
 */
package animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimatorBuilder {
    public final List<Animator> animators = new ArrayList<>();
    public final AnimatorChain owner;
    public final View[] views;
    public boolean started;
    public boolean usesDp = false;
    public Interpolator interpolator = null;


    public ViewAnimatorBuilder(AnimatorChain owner, View... views) {
        this.owner = owner;
        this.views = views;
    }

    public ViewAnimatorBuilder alpha(float... values) {
        return animateProperty("alpha", values);
    }

    public List<Animator> getAnimators() {
        return animators;
    }

    public ViewAnimatorBuilder setDuration(long duration) {
        owner.setDuration(duration);
        return this;
    }


    public Interpolator getInterpolator() {
        return interpolator;
    }

    // Converts the values from dp to pixels only when dp mode is on.
    public float[] toPixels(float... dp) {
        if (!usesDp) {
            return dp;
        }
        // With a density of 2.0, input {0, 8} becomes {0, 16}; the result is a new array, so the
        // caller's array is not written to.
        float[] px = new float[dp.length];
        for (int i = 0; i < dp.length; i++) {
            px[i] = dpToPx(dp[i]);
        }
        return px;
    }

    public View getFirstView() {
        return views[0];
    }


    public boolean isStarted() {
        return started;
    }


    public ViewAnimatorBuilder addListener(ChainListener listener) {
        owner.addListener(listener);
        return this;
    }


    public ViewAnimatorBuilder addUpdateListener(ChainUpdateListener listener) {
        owner.addUpdateListener(listener);
        return this;
    }


    /**
     * Every value passes through toPixels, so with usesDp on, alpha values are scaled by density
     * too.
     */
    public ViewAnimatorBuilder animateProperty(String property,
                                               float... values) {
        // Each view gets its own animator built from the same converted values; nothing is started
        // until finish starts the chain.
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, property, toPixels(values)));
        }
        return this;
    }

    public AnimatorChain finish() {
        owner.start();
        return owner;
    }

    public float dpToPx(float dp) {
        // Density is read from the first view's context, so views must not be empty; an empty
        // array throws here and in getFirstView.
        Context context = views[0].getContext();
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
