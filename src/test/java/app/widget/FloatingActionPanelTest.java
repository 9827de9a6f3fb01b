/*
 * Checks FloatingActionPanel on a CanvasHost canvas: attachTo moves the panel next to the canvas
 * and fades it in above the given element. The test then clicks an item to fire the listener,
 * relabels that item through updateItem and fades the panel out. Looper time is advanced after
 * attaching and after fading so the animations finish.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kuxin.puzzle.R;
import puzzle.widget.CanvasHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionPanelTest {

    @Test
    public void showsAboveTheSelectedElementReportsItsItemsAndFadesOut() {
        CanvasHost host = new CanvasHost();
        View element = new View(host.activity);
        // The element is 60 × 40 at (100, 200), so its horizontal centre is at 130.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(60, 40);
        params.leftMargin = 100;
        params.topMargin = 200;
        host.canvas.addView(element, params);
        CanvasHost.idle();

        FloatingActionPanel panel = new FloatingActionPanel(host.activity, null);
        // Starting invisible makes the check that attachTo showed the panel meaningful.
        panel.setVisibility(View.INVISIBLE);
        panel.setItems(FloatingActionPanel.ActionItemFactory.createMoveActions(host.activity));
        List<Integer> clicked = new ArrayList<>();
        panel.setOnItemClickListener(item -> {
            clicked.add(item.getAction());
            // The listener is a Kotlin function, so the Java lambda must return Unit.
            return kotlin.Unit.INSTANCE;
        });
        panel.attachTo(element, host.canvas);
        // 300 ms of looper time lets the fade-in finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The panel joins the canvas's parent, not the canvas itself.
        assertEquals(host.canvas.getParent(), panel.getParent());
        assertEquals(View.VISIBLE, panel.getVisibility());
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) panel.getLayoutParams();
        // Centred over the element: 100 + 60 / 2 = 130, minus half the panel's width.
        assertEquals((int) (130 - panel.getWidth() / 2f), placed.getMarginStart());
        // The panel's bottom sits 10 px above the element's top edge at 200.
        assertEquals(200 - panel.getHeight() - 10, placed.topMargin);

        ((ViewGroup) panel.getChildAt(1)).performClick();
        assertEquals(FloatingActionPanel.ActionType.ACTION_MOVE_UP.getCode(), (int) clicked.get(0));
        panel.updateItem(FloatingActionPanel.ActionType.ACTION_MOVE_UP.getCode(), R.drawable.ic_move_top, "Up!");
        // Inside an item, child 1 is its label.
        assertEquals("Up!", ((TextView) ((ViewGroup) panel.getChildAt(1)).getChildAt(1)).getText().toString());

        panel.fadeOut();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }
}
