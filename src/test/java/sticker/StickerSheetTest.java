/*
 * Robolectric tests of the sticker bottom sheet, run against the server from ServerTestBase. A
 * sheet fragment is built with a default brand and two callbacks that record the picked sticker
 * and the seek bar's value. It is shown into SheetHost's container, and the tests wait until its
 * brand tabs load. They then open pages of the view pager, tap stickers, show and dismiss the
 * sheet repeatedly, and stop the server to see the error state.
 */
package sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.repository.ServerTestBase;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kuxin.puzzle.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import model.StickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerSheetTest extends ServerTestBase {

    private final SheetHost host = new SheetHost();
    /**
     * What the two callbacks received, in order.
     */
    private final List<StickerItem> picked = new ArrayList<>();
    private final List<Float> alphas = new ArrayList<>();

    private StickerSheetFragment open(String defaultBrandId) throws InterruptedException {
        StickerSheetFragment sheet = build(defaultBrandId);
        RecyclerView tabs = sheet.requireView().findViewById(R.id.recyclerView);
        // Waiting for both brand tabs makes sure the brand list has loaded before any page is
        // used.
        SheetHost.waitFor(() -> tabs.getAdapter().getItemCount() == 2);
        return sheet;
    }

    private StickerSheetFragment build(String defaultBrandId) {
        StickerSheetFragment sheet = new StickerSheetFragment.Builder()
                .withDefaultBrandId(defaultBrandId)
                .withStickerCallback(sticker -> {
                    picked.add(sticker);
                    return Unit.INSTANCE;
                })
                .withChangedCallback(alpha -> {
                    alphas.add(alpha);
                    return Unit.INSTANCE;
                })
                .show(host.activity.getSupportFragmentManager(), host.containerId, host.sheet);
        SheetHost.idle();
        return sheet;
    }

    private static RecyclerView stickerList(StickerSheetFragment sheet, int page) throws InterruptedException {
        // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, here the
        // page index; the fragment exists only once the pager has created that page.
        SheetHost.waitFor(() -> sheet.getChildFragmentManager().findFragmentByTag("f" + page) != null);
        Fragment fragment = sheet.getChildFragmentManager().findFragmentByTag("f" + page);
        RecyclerView list = fragment.requireView().findViewById(R.id.rvStickerList);
        // Waits for rows, which appear only after that brand's stickers load.
        SheetHost.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void listsBrandsAndHandsTheTappedStickerDownloadedToTheCallback() throws Exception {
        StickerSheetFragment sheet = open("");
        // Building and loading leave the sheet hidden; showSheet(false) then expands it.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, host.state());
        sheet.showSheet(false);
        SheetHost.idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, host.state());

        RecyclerView list = stickerList(sheet, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        // The pick reaches the callback asynchronously; by then the sticker's file is on disk, as
        // checked below.
        list.getChildAt(1).performClick();
        SheetHost.waitFor(() -> !picked.isEmpty());
        assertEquals("s2", picked.get(0).getId());
        assertTrue(picked.get(0).getStickerFile(host.activity).isFile());
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.seekBar).getVisibility());

        // The seek bar's progress reaches the callback as a fraction.
        ((IndicatorSeekBar) sheet.requireView().findViewById(R.id.seekBar)).setProgress(35f);
        assertEquals(0.35f, alphas.get(alphas.size() - 1), 1e-4f);
    }

    @Test
    public void opensOnTheDefaultBrandOnceAndShowsAgainAfterEachDismiss() throws Exception {
        StickerSheetFragment sheet = open("b2");
        ViewPager2 pager = sheet.requireView().findViewById(R.id.viewPager);
        // Default brand b2 is the second tab, so the pager starts on page 1.
        assertEquals(1, pager.getCurrentItem());
        // The builder's default is cleared after use, so a later show doesn't jump back to that
        // brand.
        assertEquals("", sheet.builder.getDefaultBrandId());
        assertEquals(1, stickerList(sheet, 1).getAdapter().getItemCount());

        // showSheet(true) hides the seek bar but keeps its space (INVISIBLE, not GONE).
        sheet.showSheet(true);
        SheetHost.idle();
        assertEquals(View.INVISIBLE, sheet.requireView().findViewById(R.id.seekBar).getVisibility());
        // The callback count before the cycles must still hold after two dismiss-and-show rounds,
        // so showing again registers no extra callbacks.
        int callbacks = host.callbacks();
        for (int i = 0; i < 2; i++) {
            sheet.dismissSheet();
            // Waits until both the sheet has collapsed to hidden and the fragment itself is
            // hidden.
            SheetHost.waitFor(() -> host.state() == BottomSheetBehavior.STATE_HIDDEN && sheet.isHidden());
            // A dismissed sheet stays added, so showing it again brings back its pages.
            sheet.showSheet(false);
            SheetHost.waitFor(() -> host.state() == BottomSheetBehavior.STATE_EXPANDED);
            assertTrue(sheet.isAdded());
            assertFalse(sheet.isHidden());
        }
        assertEquals(callbacks, host.callbacks());
    }

    @Test
    public void anUnreachableServerLeavesTheErrorNoteInPlaceOfTheBrands() throws Exception {
        // Stopping the server first makes every request fail from the start.
        server.stop();
        StickerSheetFragment sheet = build("");
        View content = sheet.requireView().findViewById(R.id.llPageContent);
        String error = host.activity.getString(R.string.status_error);
        // The page content is not shown, and its parent carries the error text instead.
        SheetHost.waitFor(() -> content.getVisibility() != View.VISIBLE && shows((ViewGroup) content.getParent(), error));
    }
}
