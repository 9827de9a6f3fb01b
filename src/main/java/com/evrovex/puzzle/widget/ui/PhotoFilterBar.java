/*
 * A filter control bar with an intensity seek bar and a compare label, which forwards their events
 * to one registered FilterListener. The seek bar's start, seeking and stop callbacks map to
 * onProgressChanged, onSeeking and onStopSeeking. Pressing and releasing the compare label calls
 * onTouchDown and onTouchUp. Whenever the bar's size changes, the intensity container and the
 * compare label each get a pill-shaped background sized from their height. With no listener set,
 * every event is dropped.
 */
package com.evrovex.puzzle.widget.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.attrs.ViewIds;
import app.helper.GradientUtils;

import com.kuxin.puzzle.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint({"ClickableViewAccessibility"})
public final class PhotoFilterBar extends FrameLayout {
    // Null until setEventListener is called. Every forwarding path checks it first, so events that
    // arrive before then are lost.
    public FilterListener listener;
    public final IndicatorSeekBar seekBar;
    public Map<Integer, View> viewCache;
    public final View viewLayout;
    public final TextView compareText;
    public final View intensityLayout;

    public interface FilterListener {
        /**
         * The two default methods let an implementation handle only the stop and compare-touch
         * events.
         */
        default void onProgressChanged(IndicatorSeekBar seekBar) {
        }

        default void onSeeking(SeekParams seekParams) {
        }

        void onStopSeeking(IndicatorSeekBar seekBar);

        void onTouchUp();

        void onTouchDown();
    }

    public PhotoFilterBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.viewCache = new LinkedHashMap();
        View layout = LayoutInflater.from(context).inflate(R.layout.widget_photo_filter_bar, this, true);
        this.viewLayout = layout;
        this.seekBar = layout.findViewById(R.id.seekbarFilterIntensity);
        this.intensityLayout = layout.findViewById(R.id.rlFilterIntensity);
        this.compareText = layout.findViewById(R.id.tvCompareFilter);
        this.seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                FilterListener listener;
                if (PhotoFilterBar.this.seekBar != null && (listener = PhotoFilterBar.this.listener) != null) {
                    listener.onProgressChanged(PhotoFilterBar.this.seekBar);
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                FilterListener listener;
                if (seekParams != null && (listener = PhotoFilterBar.this.listener) != null) {
                    listener.onSeeking(seekParams);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                FilterListener listener;
                if (PhotoFilterBar.this.seekBar != null && (listener = PhotoFilterBar.this.listener) != null) {
                    listener.onStopSeeking(PhotoFilterBar.this.seekBar);
                }
            }
        });
        // The lambda routes to the static onCompareTouch, which reads the listener at touch time,
        // so a listener set later still gets compare touches.
        this.compareText.setOnTouchListener((view, motionEvent) -> onCompareTouch(this, view, motionEvent));
    }

    // ACTION_DOWN calls onTouchDown, and ACTION_UP or ACTION_CANCEL onTouchUp. Every other action
    // is ignored.
    // Returning true in every case consumes the whole gesture, so this view keeps receiving it
    // after the down event.
    public static final boolean onCompareTouch(PhotoFilterBar photoFilterBar, View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return true;
            }
            FilterListener filterListener = photoFilterBar.listener;
            if (filterListener != null) {
                filterListener.onTouchUp();
                return true;
            }
            return true;
        }
        FilterListener filterListener = photoFilterBar.listener;
        if (filterListener != null) {
            filterListener.onTouchDown();
            return true;
        }
        return true;
    }

    public static final void updateIntensityBackground(PhotoFilterBar photoFilterBar) {
        int color = Color.parseColor("#56000000");
        // Half the height makes the ends fully round: a 40 px tall container gets a 20 px radius.
        // If the view has not been laid out yet, its height is 0 and the corners are square.
        float radius = photoFilterBar.intensityLayout.getHeight() / 2.0f;
        photoFilterBar.intensityLayout.setBackground(GradientUtils.INSTANCE.createRoundedDrawable(color, radius));
    }

    public static final void updateCompareBackground(PhotoFilterBar photoFilterBar) {
        int color = Color.parseColor("#56000000");
        float radius = photoFilterBar.findCachedView(ViewIds.tvCompareFilter).getHeight() / 2.0f;
        photoFilterBar.compareText.setBackground(GradientUtils.INSTANCE.createRoundedDrawable(color, radius));
    }

    public View findCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        // Hits come from the map. Misses are not stored and return null, so the next call searches
        // again.
        if (view == null) {
            View found = findViewById(id);
            if (found != null) {
                map.put(Integer.valueOf(id), found);
                return found;
            }
            return null;
        }
        return view;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Posting defers the updates until after the current layout pass, so the heights read in
        // the update methods reflect the new size rather than the old one.
        this.intensityLayout.post(() -> updateIntensityBackground(this));
        this.compareText.post(() -> updateCompareBackground(this));
    }

    public final void setEventListener(FilterListener filterListener) {
        // Replaces any earlier listener, and passing null stops forwarding.
        this.listener = filterListener;
    }

    public final void setProgress(float progress) {
        this.seekBar.setProgress(progress);
    }
}
