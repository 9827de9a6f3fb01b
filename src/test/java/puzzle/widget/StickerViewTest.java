package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static puzzle.widget.CanvasHost.list;

import android.util.Size;
import android.view.MotionEvent;

import app.canvas.StickerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    @Test
    public void twoFingersScaleTheSelectedStickerClampedTo5() throws Exception {
        CanvasHost host = new CanvasHost();
        StickerModel model = new StickerModel(new Size(320, 400));
        model.filePath = host.png("sticker.png", 20, 20, 0xFF3366CC).getPath();
        model.x = 160;
        model.y = 200;
        model.width = 40;
        model.height = 40;
        StickerView sticker = new StickerView(host.activity, model, null);
        sticker.setListener(host);
        host.canvas.addView(sticker);
        CanvasHost.waitFor(() -> sticker.getChildCount() == 5);
        sticker.setEditable(true);
        CanvasHost.idle();
        host.takeEvents();

        float[] c = CanvasHost.onScreen(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        host.touch(MotionEvent.ACTION_DOWN, c[0] - 10, c[1]);
        host.touch(secondDown, c[0] - 10, c[1], c[0] + 10, c[1]);
        host.touch(MotionEvent.ACTION_MOVE, c[0] - 30, c[1], c[0] + 30, c[1]);
        host.touch(MotionEvent.ACTION_MOVE, c[0] - 45, c[1], c[0] + 45, c[1]);
        StickerModel half = (StickerModel) sticker.getWidgetData();
        assertEquals(1.5f, half.scale, 0.01f);
        assertEquals(60f, half.width, 0.5f);
        assertEquals(160f, half.x, 0f);

        host.touch(MotionEvent.ACTION_MOVE, c[0] - 300, c[1], c[0] + 300, c[1]);
        host.touch(secondUp, c[0] - 300, c[1], c[0] + 300, c[1]);
        host.touch(MotionEvent.ACTION_UP, c[0] - 300, c[1]);
        StickerModel data = (StickerModel) sticker.getWidgetData();
        assertEquals(5f, data.scale, 0f);
        assertEquals(200f, data.width, 0f);
        assertEquals(list("touchDown", "touchDown", "touchUp"), host.takeEvents().subList(0, 3));
    }
}
