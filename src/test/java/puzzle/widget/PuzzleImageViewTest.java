/*
 * Robolectric tests of the photo element on the editing canvas. Each test builds a selected 120 x
 * 60 photo through the shared photo helper and drives touches through CanvasHost at points given
 * in the view's own 144 x 84 box. It then checks both the element's model and the listener events
 * the host logs. The model's x and y work out as the photo's centre, so the box centre is 72,42
 * and the buttons sit 12 px in from each corner. takeEvents drains the log, so each assertion sees
 * only what happened since the previous one.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static puzzle.widget.CanvasHost.list;

import android.graphics.drawable.BitmapDrawable;
import android.util.Size;
import android.widget.ImageView;

import app.canvas.ImageElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A photo on the canvas: base 120 x 60, so with its 24 px buttons its box is 144 x 84. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleImageViewTest {
    private CanvasHost host;

    @Before
    public void setUp() {
        host = new CanvasHost();
    }

    private PuzzleImageView photo(float x, float y) throws Exception {
        return photo(host, x, y);
    }

    /** A selected photo that resizes by its side handles, loaded and laid out. */
    public static PuzzleImageView photo(CanvasHost host, float x, float y) throws Exception {
        ImageElement model = new ImageElement(new Size(40, 40));
        // The picture file is 40 x 40 and solid green (0xFF00FF00), the colour the filter test
        // expects back whenever no filter shows.
        model.url = host.png("photo.png", 40, 40, 0xFF00FF00).getPath();
        model.x = x;
        model.y = y;
        model.width = 120;
        model.height = 60;
        PuzzleImageView photo = new PuzzleImageView(host.activity, model, null);
        photo.setListener(host);
        photo.setIsSupportDragBorderChangeSize(true);
        host.canvas.addView(photo);
        // Waits until the view has its nine children before selecting it, so setEditable never
        // acts on a view that has not built them yet.
        CanvasHost.waitFor(() -> photo.getChildCount() == 9);
        photo.setEditable(true);
        CanvasHost.idle();
        // Drops the events caused by adding and selecting the photo, so each test's first
        // takeEvents shows only its own gestures.
        host.takeEvents();
        return photo;
    }

    private static ImageElement data(PuzzleImageView photo) {
        return (ImageElement) photo.getWidgetData();
    }

    @Test
    public void oneFingerMovesTheSelectedPhotoOrReportsTheDragWhenNotSelected() throws Exception {
        PuzzleImageView photo = photo(200, 200);
        // 72,42 is the centre of the 144 x 84 box, away from every button and handle.
        float[] c = CanvasHost.onScreen(photo, 72, 42);
        host.drag(c[0], c[1], c[0] + 30, c[1] + 10);
        // A selected photo follows the finger: centre 200,200 plus the 30,10 drag gives 230,210.
        assertEquals(230f, data(photo).x, 0f);
        assertEquals(210f, data(photo).y, 0f);
        assertEquals(list("touchDown", "moved", "touchUp"), host.takeEvents());

        // Unselected, the same drag leaves the model where it was and is only reported to the
        // listener with its offset, then dragEnd.
        photo.setEditable(false);
        c = CanvasHost.onScreen(photo, 72, 42);
        host.drag(c[0], c[1], c[0] + 30, c[1] + 10);
        assertEquals(230f, data(photo).x, 0f);
        assertEquals(list("touchDown", "drag 30.0,10.0", "dragEnd", "touchUp"), host.takeEvents());
    }

    /** Drags the scale button (at the image corner, 60,30 from the centre) to an angle and distance. */
    private void turnCorner(PuzzleImageView photo, double degrees, double distance) {
        float[] c = CanvasHost.onScreen(photo, 72, 42);
        // atan2(30, 60) is about 26.57 degrees, the corner's own angle from the centre, so adding
        // degrees turns the pointer that far around the centre; 88 puts it at about 114.57
        // degrees.
        double radians = Math.toRadians(Math.toDegrees(Math.atan2(30, 60)) + degrees);
        // Starts on the corner button (centre plus 60,30) and ends distance from the centre, so
        // distance / hypot(60, 30) is the scale being asked for.
        host.drag(c[0] + 60, c[1] + 30,
                (float) (c[0] + distance * Math.cos(radians)), (float) (c[1] + distance * Math.sin(radians)));
    }

    @Test
    public void cornerHandleScalesAndRotatesSnappingTo90WhileMovingAnd45OnRelease() throws Exception {
        // half is the centre-to-corner distance, about 67.08, so 2 * half asks for scale 2.
        double half = Math.hypot(60, 30);
        PuzzleImageView photo = photo(90, 90);
        // 88 degrees is pulled to exactly 90 on both the model and the view, and the width doubles
        // from 120 to 240; a handle gesture logs no moved event.
        turnCorner(photo, 88, 2 * half);
        assertEquals(90f, data(photo).rotation, 0.001f);
        assertEquals(90f, photo.getRotation(), 0.001f);
        assertEquals(2f, data(photo).scaleY, 0.001f);
        assertEquals(240f, data(photo).width, 0.01f);
        assertEquals(list("touchDown", "touchUp"), host.takeEvents());

        // Each angle gets a fresh, unrotated photo at its own position, so an earlier turn doesn't
        // change where this corner is.
        PuzzleImageView second = photo(230, 90);
        // 47 degrees at scale 1 ends at 45 once the finger lifts.
        turnCorner(second, 47, half);
        assertEquals(45f, data(second).rotation, 0.001f);

        PuzzleImageView third = photo(90, 250);
        // 60 degrees is kept unchanged, so neither snap reaches it.
        turnCorner(third, 60, half);
        assertEquals(60f, data(third).rotation, 0.001f);
    }

    @Test
    public void cornerButtonsFlipDeleteAndEdit() throws Exception {
        PuzzleImageView photo = photo(200, 200);
        // 12,72 is the bottom-left button: it flips the photo by turning the image child 180
        // degrees about the Y axis, and logs only the touch pair.
        host.tap(CanvasHost.onScreen(photo, 12, 72));
        assertEquals(true, data(photo).flipped);
        assertEquals(180f, photo.getChildAt(0).getRotationY(), 0f);
        assertEquals(list("touchDown", "touchUp"), host.takeEvents());

        // The top corners report actions instead of changing the view: 12,12 is delete and 132,12
        // is edit.
        host.tap(CanvasHost.onScreen(photo, 12, 12));
        assertEquals(list("action DELETE"), host.takeEvents());
        host.tap(CanvasHost.onScreen(photo, 132, 12));
        assertEquals(list("action EDIT"), host.takeEvents());
    }

    @Test
    public void sideHandleResizesKeepingTheOppositeEdgeAndATinyDragIsNoEdit() throws Exception {
        PuzzleImageView photo = photo(200, 200);
        // 132,42 is the middle of the right edge, where the side handle sits.
        float[] right = CanvasHost.onScreen(photo, 132, 42);
        host.drag(right[0], right[1], right[0] + 20, right[1]);
        // The width grows by the 20 px dragged and the centre moves half as far, 200 to 210, so
        // the left edge stays at 140.
        assertEquals(140f, data(photo).width, 0f);
        assertEquals(210f, data(photo).x, 0f);
        assertEquals(list("touchDown", "touchUp"), host.takeEvents());

        // The box is now 140 + 24 = 164 wide, so the right handle has moved to 152.
        right = CanvasHost.onScreen(photo, 152, 42);
        // A 2 px pull still widens the photo to 142 but logs no touchUp.
        host.drag(right[0], right[1], right[0] + 2, right[1]);
        assertEquals(142f, data(photo).width, 0f);
        assertEquals(list("touchDown"), host.takeEvents());
    }

    /**
     * Reads pixel 5,5 of the bitmap the image child currently shows, which is the filtered
     * preview.
     */
    private static int shownPixel(PuzzleImageView photo) {
        ImageView image = (ImageView) photo.getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void filterIsBlendedAtTheIntensityAndTheOriginalCanBeShown() throws Exception {
        PuzzleImageView photo = photo(200, 200);
        model.Filter filter = new model.Filter();
        filter.setId("invert");
        // Writes an inverting lookup image to the path the filter reads, so the expected colours
        // follow directly from the green test picture.
        CanvasHost.save(CanvasHost.invertLookup(), filter.getFilterFile(host.activity));

        photo.setFilter(filter);
        // Full strength inverts green 0xFF00FF00 to 0xFFFF00FF.
        assertEquals(0xFFFF00FF, shownPixel(photo));
        photo.setFilterIntensity(0f);
        assertEquals(0xFF00FF00, shownPixel(photo));
        photo.setFilterIntensity(0.5f);
        // Halfway blends each channel between 0x00 and 0xFF, giving 0x80 (127.5 rounded up).
        assertEquals(0xFF808080, shownPixel(photo));
        // Shows the unfiltered picture without changing the stored intensity, which still reads
        // 0.5 afterwards.
        photo.refreshPreviewWithoutIntensity();
        assertEquals(0xFF00FF00, shownPixel(photo));
        assertEquals(0.5f, photo.getFilterIntensity(), 0f);
    }
}
