/*
 * Robolectric tests of a sticker on the editing canvas. A 40 x 40 sticker is placed at the centre
 * of a 320 x 400 canvas, selected once its five children exist, and driven with raw multi-touch
 * events or drags through CanvasHost. The checks read the sticker's model for scale, width and
 * position, and the host's event log.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static puzzle.widget.CanvasHost.list;

import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import app.canvas.StickerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    /** A 40 px sticker of this picture in the middle of the host's canvas. */
    private static StickerView sticker(CanvasHost host, String picture) {
        StickerModel model = new StickerModel(new Size(320, 400));
        model.filePath = picture;
        model.x = 160;
        model.y = 200;
        model.width = 40;
        model.height = 40;
        StickerView sticker = new StickerView(host.activity, model, null);
        sticker.setListener(host);
        host.canvas.addView(sticker);
        return sticker;
    }

    private static StickerView selected(CanvasHost host) throws Exception {
        StickerView sticker = sticker(host, host.png("sticker.png", 20, 20, 0xFF3366CC).getPath());
        // Waits for the five children to exist, then selects the sticker and drops the setup
        // events so tests start from an empty log.
        CanvasHost.waitFor(() -> sticker.getChildCount() == 5);
        sticker.setEditable(true);
        CanvasHost.idle();
        host.takeEvents();
        return sticker;
    }

    @Test
    public void twoFingersScaleTheSelectedStickerClampedTo5AndItsHandleScalesOnFromThere() throws Exception {
        CanvasHost host = new CanvasHost();
        StickerView sticker = selected(host);

        float[] c = CanvasHost.onScreen(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        // Index 1 goes into the pointer-index bits of the action, so these two values mean the
        // second finger going down or up.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The fingers start 20 px apart and stay symmetric about the centre, so the pinch changes
        // the size but not the position.
        host.touch(MotionEvent.ACTION_DOWN, c[0] - 10, c[1]);
        host.touch(secondDown, c[0] - 10, c[1], c[0] + 10, c[1]);
        host.touch(MotionEvent.ACTION_MOVE, c[0] - 30, c[1], c[0] + 30, c[1]);
        host.touch(MotionEvent.ACTION_MOVE, c[0] - 45, c[1], c[0] + 45, c[1]);
        StickerModel half = (StickerModel) sticker.getWidgetData();
        // Scale is measured from the first move's 60 px span, not the 20 px at pointer-down: 90 /
        // 60 = 1.5, and 40 * 1.5 gives width 60, with x still 160.
        assertEquals(1.5f, half.scale, 0.01f);
        assertEquals(60f, half.width, 0.5f);
        assertEquals(160f, half.x, 0f);

        // A 600 px span would be 10 times the start span; scale stops at 5, giving width 40 * 5 =
        // 200.
        host.touch(MotionEvent.ACTION_MOVE, c[0] - 300, c[1], c[0] + 300, c[1]);
        host.touch(secondUp, c[0] - 300, c[1], c[0] + 300, c[1]);
        host.touch(MotionEvent.ACTION_UP, c[0] - 300, c[1]);
        StickerModel data = (StickerModel) sticker.getWidgetData();
        assertEquals(5f, data.scale, 0f);
        assertEquals(200f, data.width, 0f);
        // Only the first three entries are checked: a touchDown for each finger, then a touchUp.
        assertEquals(list("touchDown", "touchDown", "touchUp"), host.takeEvents().subList(0, 3));

        // The handle, pressed at its centre and pulled 20 px in on each axis, scales to 4.
        View handle = sticker.getChildAt(3);
        float[] h = CanvasHost.onScreen(handle, handle.getWidth() / 2f, handle.getHeight() / 2f);
        host.drag(h[0], h[1], h[0] - 20, h[1] - 20);
        assertEquals(4f, ((StickerModel) sticker.getWidgetData()).scale, 0.05f);
    }

    @Test
    public void slowDragsAddUpAndAMissingPictureIsReported() throws Exception {
        CanvasHost host = new CanvasHost();
        StickerView sticker = selected(host);
        float[] c = CanvasHost.onScreen(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        // Four 1.5 px moves: each is small, but together they add up to 6, putting x at 166
        // instead of being dropped.
        host.drag(c[0], c[1], c[0] + 1.5f, c[1], c[0] + 3, c[1], c[0] + 4.5f, c[1], c[0] + 6, c[1]);
        assertEquals(166f, ((StickerModel) sticker.getWidgetData()).x, 0.01f);

        // A path with no file behind it: the sticker shows a toast and never builds children.
        StickerView missing = sticker(host, host.activity.getFilesDir() + "/none.png");
        CanvasHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(0, missing.getChildCount());
    }
}
