/*
 * Checks the layout puzzle view with two side-by-side cells, each showing a photo inside borders
 * and rounded corners. A tap selects a cell, a drag on the shared edge resizes both cells, and
 * filter and rotation act on the selected cell only. photos records what the view draws through a
 * Canvas that keeps only the rounded rects painted with a shader, which are the photo cells.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static puzzle.widget.CanvasHost.list;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.canvas.Widget;
import model.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutPuzzleViewTest {

    /**
     * A cell spanning half the width and the full height, starting at the given fraction of the
     * width.
     */
    private static Widget cell(float left, String photo) {
        Widget cell = new Widget();
        cell.ratioX = left;
        cell.widthRatio = 0.5f;
        cell.heightRatio = 1f;
        cell.photoPath = photo;
        return cell;
    }

    /** The rounded rects drawn with a photo shader: left, top, right, bottom, corner radius. */
    private static List<String> photos(LayoutPuzzleView layout) {
        CanvasHost.idle();
        List<String> drawn = new ArrayList<>();
        // drawRoundRect is overridden to capture the rects instead of drawing them, so the bitmap
        // stays blank.
        layout.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
                if (paint.getShader() != null) drawn.add(r.left + "," + r.top + "," + r.right + "," + r.bottom + " r" + rx);
            }
        });
        return drawn;
    }

    @Test
    public void cellsHoldOnePhotoEachWithBordersAndRadiusAndSelectedEdgesResize() throws Exception {
        CanvasHost host = new CanvasHost();
        Widget left = cell(0f, host.png("left.png", 20, 10, 0xFF00FF00).getPath());
        Widget right = cell(0.5f, host.png("right.png", 20, 10, 0xFF0000FF).getPath());
        // Links on both sides of the shared edge, so moving the edge changes the left cell's right
        // side and the right cell's left side together.
        left.rightLinks = new Widget.WidgetLinks();
        left.rightLinks.first.add(left);
        left.rightLinks.second.add(right);
        right.leftLinks = new Widget.WidgetLinks();
        right.leftLinks.first.add(right);
        right.leftLinks.second.add(left);
        LayoutPuzzleView layout = new LayoutPuzzleView(host.activity, 200, 100);
        layout.setListener(host);
        host.canvas.addView(layout);
        layout.setInnerBorderSize(10);
        layout.setOuterBorderSize(4);
        layout.setRadius(6);
        layout.setData(Arrays.asList(left, right));
        CanvasHost.waitFor(() -> left.getBitmap() != null && right.getBitmap() != null);
        // Outer border 4 on each side, and inner border 10 split 5 on either side of the middle
        // line at 100: left cell 4..95, right cell 105..196, top 4, bottom 96.
        assertEquals(list("4.0,4.0,95.0,96.0 r6.0", "105.0,4.0,196.0,96.0 r6.0"), photos(layout));

        host.tap(CanvasHost.onScreen(layout, 150, 50));
        assertSame(right, layout.getLayoutModel());
        assertSame(right, layout.getTag());
        assertEquals(list("click"), host.takeEvents());

        photos(layout);
        float[] handle = CanvasHost.onScreen(layout, 110, 50);
        // Drag from just right of the edge at 100, 30 px to the left: the edge goes to 70, which
        // gives 65 and 75.
        host.drag(handle[0], handle[1], handle[0] - 30, handle[1]);
        assertEquals(list("4.0,4.0,65.0,96.0 r6.0", "75.0,4.0,196.0,96.0 r6.0"), photos(layout));
        // A resize reports only touchDown and touchUp, with no click.
        assertEquals(list("touchDown", "touchUp"), host.takeEvents());

        Filter invert = new Filter();
        invert.setId("invert");
        CanvasHost.save(CanvasHost.invertLookup(), invert.getFilterFile(host.activity));
        layout.setFilter(invert);
        // Only the selected right cell is filtered: its blue 0xFF0000FF inverts to 0xFFFFFF00,
        // while the left cell has no filtered bitmap.
        assertEquals(0xFFFFFF00, right.getFilteredBitmap().getPixel(1, 1));
        assertNull(left.getFilteredBitmap());
        layout.setFilterIntensity(0f);
        // At intensity 0 the original colour comes back.
        assertEquals(0xFF0000FF, right.getFilteredBitmap().getPixel(1, 1));

        layout.clearFilters();
        assertNull(right.getFilteredBitmap());
        layout.rotate(90f);
        // The selected cell's 20 x 10 bitmap becomes 10 x 20 after a 90-degree rotation.
        assertEquals(10, right.getBitmap().getWidth());
        assertEquals(20, right.getBitmap().getHeight());
    }
}
