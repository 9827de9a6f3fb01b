/*
 * Checks a photo frame on the canvas: the image fills the frame and a tap turns on editing. In
 * editing mode a two-finger spread zooms and one finger pans the image inside the frame, and
 * neither reports canvas events. Scale is read from the image matrix and the pan from the model's
 * leftMargin.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static puzzle.widget.CanvasHost.list;

import android.animation.Animator;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.canvas.PhotoFrameModel;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoFrameViewTest {

    private static float scale(PhotoFrameView frame) {
        float[] values = new float[9];
        frame.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void tapStartsEditingThenTwoFingersZoomAndOneFingerPansThePhotoInsideTheCellAndRotationsAnimate() throws Exception {
        CanvasHost host = new CanvasHost();
        PhotoFrameModel model = new PhotoFrameModel(new Size(320, 400));
        model.x = 160;
        model.y = 200;
        model.width = 200;
        model.height = 100;
        PhotoFrameView frame = new PhotoFrameView(host.activity, model, null, 0);
        frame.setListener(host);
        host.canvas.addView(frame, new ViewGroup.LayoutParams(200, 100));
        CanvasHost.idle();
        frame.setImagePath(host.png("frame.png", 100, 50, 0xFF884422).getPath());
        CanvasHost.waitFor(() -> frame.getDrawable() != null);
        // The 100 x 50 image fills the 200 x 100 frame at scale 2.
        assertEquals(2f, scale(frame), 0.001f);

        float[] c = CanvasHost.onScreen(frame, 100, 50);
        host.tap(c);
        assertEquals(true, frame.isEditing());
        assertEquals(list("touchDown", "click"), host.takeEvents());

        host.touch(MotionEvent.ACTION_DOWN, c[0] - 20, c[1]);
        // The second finger goes down as pointer index 1, shifted into the action value.
        host.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 20, c[1], c[0] + 20, c[1]);
        // The fingers move from 40 px apart to 80 px apart, which doubles the scale from 2 to 4.
        host.touch(MotionEvent.ACTION_MOVE, c[0] - 40, c[1], c[0] + 40, c[1]);
        host.touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 40, c[1], c[0] + 40, c[1]);
        host.touch(MotionEvent.ACTION_UP, c[0] - 40, c[1]);
        assertEquals(4f, scale(frame), 0.001f);
        // At scale 4 the image is 400 px wide in a 200 px frame; centred, its left edge sits at
        // (200 - 400) / 2 = -100.
        assertEquals(-100f, model.leftMargin, 0.001f);

        host.drag(c[0], c[1], c[0] - 30, c[1]);
        // A one-finger 30 px drag to the left moves that edge to -130.
        assertEquals(-130f, model.leftMargin, 0.001f);
        assertEquals(true, frame.isEditing());
        // While editing, gestures stay inside the frame and none reach the listener.
        assertEquals(list(), host.takeEvents());

        // Each rotation animates with one end listener, not one more each time.
        frame.rotate(90);
        // Runs one second of looper time so the first rotation's animation finishes before the
        // second begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame.rotate(180);
        // Reads the private animator by reflection to count its listeners.
        Field animator = PhotoFrameView.class.getDeclaredField("matrixAnimator");
        animator.setAccessible(true);
        assertEquals(1, ((Animator) animator.get(frame)).getListeners().size());
    }
}
