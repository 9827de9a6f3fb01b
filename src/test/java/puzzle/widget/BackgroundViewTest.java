/*
 * Checks that the puzzle background view shows a plain colour, a tiled texture or a picture file,
 * keeps its model in step, and reports taps and drags to its listener. Images load off the main
 * thread, so each change is followed by a wait on the ImageView that is the view's first child.
 * CanvasHost serves as the listener and records the events.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static puzzle.widget.CanvasHost.list;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.canvas.BackgroundElement;
import model.BackgroundItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundViewTest {

    @Test
    public void showsAColourATiledTextureOrAnImageAndReportsTouches() throws Exception {
        CanvasHost host = new CanvasHost();
        BackgroundView background = new BackgroundView(host.activity, new BackgroundElement(new Size(320, 400)), null);
        background.setListener(host);
        host.canvas.addView(background, 0, new ViewGroup.LayoutParams(-1, -1));
        CanvasHost.idle();
        ImageView image = (ImageView) background.getChildAt(0);

        background.setColor("#336699");
        // A six-digit colour is read as fully opaque, so the drawable's colour carries alpha FF.
        assertEquals(0xFF336699, ((ColorDrawable) background.getBackground()).getColor());

        BackgroundItem texture = new BackgroundItem("paper", "Paper", "", 1);
        // The texture must already exist at its local file before setTexture, which loads it from
        // there.
        CanvasHost.save(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888),
                texture.getLocalFile(host.activity));
        background.setTexture(texture);
        CanvasHost.waitFor(() -> image.getBackground() != null);
        assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) image.getBackground()).getTileModeX());
        assertEquals(true, ((BackgroundElement) background.getWidgetData()).isVisible());

        background.setLocalImage(host.png("bg.png", 16, 20, 0xFFFFCC00).getPath());
        CanvasHost.waitFor(() -> image.getDrawable() != null && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        // Showing a picture removes the tiled texture, and the model's visible flag turns false.
        assertNull(image.getBackground());
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(false, ((BackgroundElement) background.getWidgetData()).isVisible());
        // A view made again from that model shows the same picture.
        BackgroundView again = new BackgroundView(host.activity, (BackgroundElement) background.getWidgetData(), null);
        host.canvas.addView(again, 0, new ViewGroup.LayoutParams(-1, -1));
        CanvasHost.waitFor(() -> ((ImageView) again.getChildAt(0)).getDrawable() != null);

        // Drops the events collected so far, so only the touches below are compared.
        host.takeEvents();
        float[] c = CanvasHost.onScreen(background, 160, 200);
        host.tap(c);
        host.drag(c[0], c[1], c[0] + 30, c[1]);
        // The tap gives touchDown then click with no touchUp; the 30-pixel drag reports its offset
        // before dragEnd and touchUp.
        assertEquals(list("touchDown", "click", "touchDown", "drag 30.0,0.0", "dragEnd", "touchUp"), host.takeEvents());
    }
}
