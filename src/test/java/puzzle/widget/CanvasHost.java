/*
 * Hosts a CanvasView in a Robolectric activity and supplies the tools the widget tests share.
 * These are looping the main thread, saving bitmaps as PNG files, building touch gestures in
 * screen coordinates, finding floating menu items and recording listener callbacks. Touches go
 * through the activity's dispatchTouchEvent, so they reach the views with hit-testing as on a
 * device. Each callback appends a short string to events; takeEvents hands them over and clears
 * them, so a test compares only what happened since its last take.
 */
package puzzle.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.widget.FloatingActionPanel;

import canvas.CanvasView;
import canvas.EditableView;
import frame.FrameView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** An activity showing a CanvasView; touches go through the activity in screen coordinates. */
public final class CanvasHost implements BackgroundListener {
    /**
     * Built through setup, so the activity is created, started and resumed before the canvas is
     * attached.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final CanvasView canvas = new CanvasView(activity, null);
    final List<String> events = new ArrayList<>();
    /**
     * Shared by all events of one gesture sent through the instance touch; it is set only on
     * ACTION_DOWN.
     */
    private long downTime;

    public CanvasHost() {
        activity.setContentView(canvas, new ViewGroup.LayoutParams(320, 400));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (loads run on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds, letting background loads finish and
        // their posted results run.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // One last idle, so a result that arrived during the final sleep still counts before the
        // timeout is declared.
        idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    File png(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return save(bitmap, new File(activity.getFilesDir(), name));
    }

    public static File save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the pixels read back
            // unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A lookup-table filter image that inverts every colour. */
    static Bitmap invertLookup() {
        // Lookup image of 512 x 512 with 64 levels per channel: blue chooses one of 8 x 8 tiles of
        // 64 x 64, and red and green give the column and row inside that tile.
        int[] pixels = new int[512 * 512];
        for (int b = 0; b < 64; b++) {
            for (int g = 0; g < 64; g++) {
                for (int r = 0; r < 64; r++) {
                    // Example: b = 9, r = 2, g = 3 lands in tile column 1, row 1, at x = 66, y =
                    // 67.
                    int x = (b % 8) * 64 + r;
                    int y = (b / 8) * 64 + g;
                    // Each level is scaled to 0..255 and subtracted from 255, so level 0 stores
                    // 255 and level 63 stores 0.
                    pixels[y * 512 + x] = 0xFF000000 | (255 - r * 255 / 63) << 16 | (255 - g * 255 / 63) << 8 | (255 - b * 255 / 63);
                }
            }
        }
        return Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888);
    }

    /** Screen position of a point of the view, given in the view's own (unrotated) coordinates. */
    public static float[] onScreen(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Adds only the view's screen offset, so any rotation or scaling of the view is not taken
        // into account.
        return new float[] {location[0] + x, location[1] + y};
    }

    void touch(int action, float... xy) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        touch(activity, downTime, action, xy);
    }

    /** One event with a pointer at each screen point, dispatched through the activity. */
    static void touch(Activity activity, long downTime, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        // Coordinates come in x, y pairs, and pointer i gets id i.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // Each event carries all pointers at once, with the down time shared across the gesture so
        // the views see one continuous gesture.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        activity.dispatchTouchEvent(event);
        // Recycled after dispatch; idle then runs work the handlers posted, such as click
        // callbacks.
        event.recycle();
        idle();
    }

    /** One finger down at the first point, moved through the others, lifted at the last. */
    public void drag(float... xy) {
        drag(activity, xy);
    }

    /** The same on any activity's screen. */
    public static void drag(Activity activity, float... xy) {
        long downTime = SystemClock.uptimeMillis();
        touch(activity, downTime, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // Moves start at the second pair, so with a single pair (a tap) only down and up are sent,
        // both at the same point.
        for (int i = 2; i < xy.length; i += 2) touch(activity, downTime, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(activity, downTime, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    void tap(float[] point) {
        drag(point[0], point[1]);
    }

    /** A tap on the activity's screen at a point of the view. */
    public static void tap(Activity activity, View view, float x, float y) {
        float[] point = onScreen(view, x, y);
        drag(activity, point[0], point[1]);
    }

    /** The item with this title on the floating menu over the canvas, once the menu has faded in. */
    public static View menuItem(View canvas, String title) {
        // Advances the looper clock by 300 ms so a menu that fades in is visible before the
        // search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewGroup parent = (ViewGroup) canvas.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View menu = parent.getChildAt(i);
            // Menus are siblings of the canvas, and hidden ones are skipped.
            if (!(menu instanceof FloatingActionPanel) || menu.getVisibility() != View.VISIBLE) continue;
            for (int j = 0; j < ((ViewGroup) menu).getChildCount(); j++) {
                ViewGroup item = (ViewGroup) ((ViewGroup) menu).getChildAt(j);
                // The title is read from each item's second child, which must be a TextView or the
                // cast fails.
                if (title.contentEquals(((TextView) item.getChildAt(1)).getText())) return item;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    List<String> takeEvents() {
        // Copies first, then clears, so the returned list is not emptied along with events.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    public static List<String> list(String... items) {
        return Arrays.asList(items);
    }

    @Override public void onTouchDown(EditableView view) { events.add("touchDown"); }
    @Override public void onTouchUp(EditableView view) { events.add("touchUp"); }
    @Override public void onClick(EditableView view) { events.add("click"); }
    @Override public void onDoubleTap(EditableView view) { events.add("doubleTap"); }
    @Override public void onDrag(EditableView view, float dx, float dy) { events.add("drag " + dx + "," + dy); }
    @Override public void onDragEnd(EditableView view) { events.add("dragEnd"); }
    @Override public void onMoved(EditableView view) { events.add("moved"); }
    @Override public void onAttached(EditableView view) { events.add("attached"); }
    @Override public void onAction(EditableView view, FrameView.StickerAction action) { events.add("action " + action); }
}
