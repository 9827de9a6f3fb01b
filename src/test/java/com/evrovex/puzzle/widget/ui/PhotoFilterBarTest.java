/*
 * Checks the order of the filter bar's listener calls: pressing the compare view reports down,
 * both release and cancel report up, and lifting a touch on the intensity seek bar reports stop
 * with the bar's progress. Every call is logged into one list so the sequence, not just the count,
 * is asserted.
 */
package com.evrovex.puzzle.widget.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.kuxin.puzzle.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoFilterBarTest {

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at (5, 5); recycle returns the event to the pool
        // once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void comparePressShowsTheOriginalUntilReleasedOrCancelledThenADragStopReportsTheIntensity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoFilterBar bar = new PhotoFilterBar(activity, null);
        activity.setContentView(bar);
        List<String> events = new ArrayList<>();
        bar.setEventListener(new PhotoFilterBar.FilterListener() {
            @Override
            public void onStopSeeking(IndicatorSeekBar seekBar) {
                events.add("stop " + Math.round(seekBar.getProgressFloat()));
            }

            @Override
            public void onTouchUp() {
                events.add("up");
            }

            @Override
            public void onTouchDown() {
                events.add("down");
            }
        });

        View compare = bar.findViewById(R.id.tvCompareFilter);
        touch(compare, MotionEvent.ACTION_DOWN);
        touch(compare, MotionEvent.ACTION_UP);
        touch(compare, MotionEvent.ACTION_DOWN);
        // Cancel is expected to report up exactly as a release does.
        touch(compare, MotionEvent.ACTION_CANCEL);

        IndicatorSeekBar seekBar = bar.findViewById(R.id.seekbarFilterIntensity);
        // Nothing lays the bar out here, so it is given a 200x40 size by hand so a touch at (5, 5)
        // lands inside it.
        seekBar.layout(0, 0, 200, 40);
        touch(seekBar, MotionEvent.ACTION_DOWN);
        touch(seekBar, MotionEvent.ACTION_UP);
        // The stop entry is built from whatever progress the touch produced, rounded, so the test
        // does not depend on where (5, 5) maps on the bar.
        assertEquals(Arrays.asList("down", "up", "down", "up", "stop " + Math.round(seekBar.getProgressFloat())), events);
    }
}
