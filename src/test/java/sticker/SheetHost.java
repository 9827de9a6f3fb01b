/*
 * Test fixture for bottom-sheet fragments. It builds a set-up activity whose content is a
 * coordinator layout holding a 900 px sheet with BottomSheetBehaviorFix, and inside the sheet a
 * container that a fragment is shown into by id. Tests read the sheet's state and its behavior's
 * callback count through it. They use idle and waitFor to run the main looper while other threads
 * finish loading.
 */
package sticker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehaviorFix;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** An activity with a bottom sheet (BottomSheetBehaviorFix) holding a container for a sheet fragment. */
public final class SheetHost {
    public final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    public final LinearLayout sheet = new LinearLayout(activity);
    /**
     * generateViewId returns an id that doesn't clash with the resource ids of the activity's own
     * views.
     */
    public final int containerId = View.generateViewId();

    public SheetHost() {
        CoordinatorLayout root = new CoordinatorLayout(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 900);
        // The behavior goes on the sheet's layout params, which is where BottomSheetBehavior.from
        // finds it in state and callbacks.
        params.setBehavior(new BottomSheetBehaviorFix<LinearLayout>(activity, null));
        FrameLayout container = new FrameLayout(activity);
        container.setId(containerId);
        // The container fills the whole sheet.
        sheet.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(sheet, params);
        activity.setContentView(root);
    }

    public int state() {
        return BottomSheetBehavior.from(sheet).getState();
    }

    /** How many callbacks the sheet's behavior holds. */
    public int callbacks() throws ReflectiveOperationException {
        // callbacks is a private field of BottomSheetBehavior, read by reflection; if the library
        // renames it, this throws NoSuchFieldException.
        Field callbacks = BottomSheetBehavior.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        return ((List<?>) callbacks.get(BottomSheetBehavior.from(sheet))).size();
    }

    public static void idle() {
        // Runs only the tasks already due on the paused main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock and frames until the condition holds (loads run on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds: each moves the looper clock 20 ms, about 6 s in all, and sleeps 10
        // ms of real time so other threads can progress.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // A last idle and then one final check, so a condition that turns true on the very last
        // round still passes.
        idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
