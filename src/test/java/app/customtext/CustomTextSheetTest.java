/*
 * Drives CustomTextSheet against the test server inside a SheetHost and records every callback
 * value in events, in the order the values arrive. Helpers open the sheet, switch its pager to a
 * tab and wait for that tab's list to fill. The tests cover font download and hand-off; colour,
 * spacing, align and style reports; marking the editor's state on each tab; hiding and showing
 * again; and font picks with the server stopped.
 */
package app.customtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.ColorAdapter;
import app.adapter.FontAdapter;
import app.repository.ServerTestBase;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kuxin.puzzle.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import model.FontSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sticker.SheetHost;

@RunWith(RobolectricTestRunner.class)
public class CustomTextSheetTest extends ServerTestBase {

    private final SheetHost host = new SheetHost();
    private final List<Object> events = new ArrayList<>();

    /**
     * Each callback records one value: the font itself, the colour string, or a labelled spacing,
     * align or style value. Idling after build lets the sheet's transaction run before show, and
     * idling after show lets the sheet settle.
     */
    private CustomTextSheet open() {
        CustomTextSheet sheet = new CustomTextSheet.Builder()
                .setOnFontSelected(font -> add(font))
                .setOnColorSelected(color -> add(color.getColor()))
                .setOnSpacingChanged(spacing -> add("spacing " + spacing))
                .setOnAlignChanged(align -> add("align " + align))
                .setOnStyleChanged(style -> add("style " + style))
                .build(host.activity.getSupportFragmentManager(), host.containerId, host.sheet);
        SheetHost.idle();
        sheet.show();
        SheetHost.idle();
        return sheet;
    }

    /**
     * Returns Unit.INSTANCE because the Kotlin callbacks expect a Unit result from Java lambdas.
     */
    private Unit add(Object event) {
        events.add(event);
        return Unit.INSTANCE;
    }

    private static void showTab(CustomTextSheet sheet, int index) throws InterruptedException {
        ((ViewPager2) sheet.requireView().findViewById(R.id.viewPager)).setCurrentItem(index, false);
        // Switches without animation. A page's fragment has a view only once the pager creates it,
        // hence the wait.
        SheetHost.waitFor(() -> sheet.fragments.get(index).getView() != null);
    }

    private static RecyclerView page(CustomTextSheet sheet, int index, int listId) throws InterruptedException {
        showTab(sheet, index);
        RecyclerView list = sheet.fragments.get(index).requireView().findViewById(listId);
        // Waiting for rows means later clicks land on laid-out children.
        SheetHost.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void tappedFontIsDownloadedThenHandedOnAndColourAndSpacingTabsReport() throws Exception {
        CustomTextSheet sheet = open();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, host.state());

        RecyclerView fonts = page(sheet, 0, R.id.rvFontList);
        assertEquals(2, fonts.getAdapter().getItemCount());
        // Row 1 is font2. Its download finishes later, so the test waits for the first event.
        fonts.getChildAt(1).performClick();
        SheetHost.waitFor(() -> !events.isEmpty());
        FontSpec font = (FontSpec) events.get(0);
        assertEquals("font2", font.getFontId());
        // A non-empty font file shows the download completed before the callback fired.
        assertTrue(font.getFontFile(host.activity).length() > 0);
        assertTrue(font.getUrl().endsWith("font2.zip"));

        RecyclerView colors = page(sheet, 1, R.id.rvColors);
        // Row 3 of the colour grid must report #909099 as the second event.
        colors.getChildAt(3).performClick();
        assertEquals("#909099", events.get(1));

        showTab(sheet, 2);
        TextSpacingFragment spacing = (TextSpacingFragment) sheet.fragments.get(2);
        ((IndicatorSeekBar) spacing.requireView().findViewById(R.id.seekBarSpacing)).setProgress(0.5f);
        spacing.requireView().findViewById(R.id.tvCenter).performClick();
        spacing.requireView().findViewById(R.id.tvVertical).performClick();
        assertEquals(List.of("spacing 0.5", "align 2", "style 2"), events.subList(2, 5));
    }

    @Test
    public void editorStateMarksFontAndColourAndHidingClearsTheFontMarkEachTimeWithOneCallback() throws Exception {
        CustomTextSheet sheet = open();
        // Tabs 2, 1 and 0 all get views before applyEditorState, so each one can be marked.
        showTab(sheet, 2);
        page(sheet, 1, R.id.rvColors);
        page(sheet, 0, R.id.rvFontList);
        FontAdapter fonts = ((FontListFragment) sheet.fragments.get(0)).getAdapter();
        File fontFile = fonts.getData().get(1).getFontFile(host.activity);

        // The font is matched by its file, here row 1. The colour #FFEC96 must land on palette row
        // 7.
        sheet.applyEditorState(fontFile, Color.parseColor("#FFEC96"), 0.2f, 0.4f, 2, 3);
        assertEquals(1, fonts.selectedPosition);
        RecyclerView colors = sheet.fragments.get(1).requireView().findViewById(R.id.rvColors);
        assertEquals(7, ((ColorAdapter) colors.getAdapter()).selectedPosition);
        // Vertical text aligned right: only those two buttons are marked (once the tab shows).
        showTab(sheet, 2);
        View spacing = sheet.fragments.get(2).requireView();
        assertEquals(0.2f, ((IndicatorSeekBar) spacing.findViewById(R.id.seekBarSpacing)).getProgressFloat(), 1e-4f);
        for (int id : new int[]{R.id.tvHorizontal, R.id.tvVertical, R.id.tvLeft, R.id.tvCenter, R.id.tvRight}) {
            boolean marked = id == R.id.tvVertical || id == R.id.tvRight;
            // A set background is how a button shows as marked.
            assertEquals(marked, spacing.findViewById(id).getBackground() != null);
        }

        // Taken before the hide, show, hide cycle; the count must not grow.
        int callbacks = host.callbacks();
        sheet.hideSheet();
        SheetHost.waitFor(() -> host.state() == BottomSheetBehavior.STATE_HIDDEN && sheet.isHidden());
        // Hiding clears the font mark to -1.
        assertEquals(-1, fonts.selectedPosition);
        // Hidden, not removed: showing again brings the same tabs back.
        sheet.show();
        SheetHost.waitFor(() -> host.state() == BottomSheetBehavior.STATE_EXPANDED && !sheet.isHidden());
        sheet.hideSheet();
        SheetHost.waitFor(() -> host.state() == BottomSheetBehavior.STATE_HIDDEN && sheet.isHidden());
        assertEquals(callbacks, host.callbacks());
    }

    @Test
    public void withTheServerGoneOnlyAFontAlreadyOnDiskIsHandedOn() throws Exception {
        CustomTextSheet sheet = open();
        RecyclerView fonts = page(sheet, 0, R.id.rvFontList);
        FontAdapter adapter = ((FontListFragment) sheet.fragments.get(0)).getAdapter();
        File onDisk = adapter.getData().get(0).getFontFile(host.activity);
        // Creates an empty file where font1 is expected, so it counts as on disk. createNewFile
        // returns true only if no such file existed.
        assertTrue(onDisk.createNewFile());
        // From here on every request fails.
        server.stop();

        fonts.getChildAt(1).performClick();
        // The failed download closes its dialog without any event and leaves no file for font2.
        SheetHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(events.isEmpty());
        assertFalse(adapter.getData().get(1).getFontFile(host.activity).exists());

        // font1 is handed on from disk without a request and becomes the selected row.
        fonts.getChildAt(0).performClick();
        SheetHost.idle();
        assertEquals("font1", ((FontSpec) events.get(0)).getFontId());
        assertEquals(0, adapter.selectedPosition);
    }
}
