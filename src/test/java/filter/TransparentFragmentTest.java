/*
 * Checks how the opacity panel's slider reports. A progress set as a fraction appears as a
 * percentage, a touch on the bar reports start, the new value and stop in that order, and the
 * close button reaches the host's onClose. Host turns each callback into a string in one list, so
 * the whole sequence can be compared at once.
 */
package filter;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.kuxin.puzzle.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import panel.PanelTestBase;

@RunWith(RobolectricTestRunner.class)
public class TransparentFragmentTest extends PanelTestBase {

    /** The editor side of the opacity panel. */
    public static class Host extends PanelHost implements TransparentFragment.Callback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onSeekStopped(IndicatorSeekBar seekBar) {
            // Rounds the float progress so the stop entry matches the integer values reported
            // while seeking.
            events.add("stop " + Math.round(seekBar.getProgressFloat()));
        }

        @Override
        public void onSeekStarted(IndicatorSeekBar seekBar) {
            events.add("start");
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onSeeking(SeekParams seekParams) {
            events.add("seek " + seekParams.progress);
        }
    }

    @Test
    public void aDragOnTheOpacityBarIsReportedFromStartToStopAndCloseIsHandedOn() {
        Host host = new Host();
        TransparentFragment panel = TransparentFragment.Companion.create();
        add(host, panel);
        idle();

        // A fraction is shown as a percentage.
        panel.setProgress(0.35f);
        // 0.35 becomes progress 35, and setting it already reports one seeking event before any
        // touch.
        assertEquals("seek 35", host.events.get(0));

        IndicatorSeekBar bar = panel.requireView().findViewById(R.id.seekBar);
        long now = SystemClock.uptimeMillis();
        // Down and up at the bar's full width with no move between: the thumb jumps to the right
        // end, so progress reads 100 at both seek and stop.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth(), 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, bar.getWidth(), 5, 0));
        assertEquals(List.of("seek 35", "start", "seek 100", "stop 100"), host.events);

        panel.requireView().findViewById(R.id.closeLayout).performClick();
        // Index 4, because the four slider entries come first.
        assertEquals("close", host.events.get(4));
    }
}
