/*
 * Checks the background panel's texture and palette lists, each added inside a Host panel that
 * records the picks it hears. The texture tests run against the test server, once reachable and
 * once stopped.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.kuxin.puzzle.R;

import java.util.ArrayList;
import java.util.List;

import model.BackgroundItem;
import model.ColorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import panel.PanelTestBase;

@RunWith(RobolectricTestRunner.class)
public class BackgroundListsTest extends PanelTestBase {

    /** The panel holding a list; it hears the list's picks. */
    public static class Host extends PanelHost implements EventListener {
        /**
         * Picks in the order they arrive: colour strings, the marker custom, or BackgroundItem
         * objects.
         */
        final List<Object> heard = new ArrayList<>();

        @Override
        public void onColorSelected(ColorItem color) {
            heard.add(color.getColor());
        }

        @Override
        public void onCustomSelected() {
            heard.add("custom");
        }

        @Override
        public void onBackgroundSelected(BackgroundItem background) {
            heard.add(background);
        }
    }

    private Host host(Fragment list) {
        // add comes from PanelTestBase and returns the new host, so tests can read what it heard.
        return add(new Host(), list);
    }

    @Test
    public void texturesFromTheServerShowAfterTheCustomEntryAndAPickIsHandedOnOnceOnDisk() throws Exception {
        TextureListFragment list = TextureListFragment.Factory.newInstance(true);
        Host host = host(list);
        RecyclerView rv = list.requireView().findViewById(R.id.rvTextureList);
        // Three rows: the custom entry at row 0, then the server's backgrounds, with bg2 at row 2.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Loaded: the list itself is shown, not the loading or empty state.
        assertEquals(View.VISIBLE, rv.getVisibility());

        tapItem(rv, 0);
        assertEquals("custom", host.heard.get(0));

        tapItem(rv, 2);
        // The background is handed on only after its file is downloaded, so the test waits for a
        // second pick.
        waitFor(() -> host.heard.size() == 2);
        BackgroundItem picked = (BackgroundItem) host.heard.get(1);
        assertEquals("bg2", picked.getId());
        assertTrue(picked.getLocalFile(activity).exists());
    }

    @Test
    public void anUnreachableServerLeavesTheErrorNoteInPlaceOfTheList() throws Exception {
        server.stop();
        TextureListFragment list = TextureListFragment.Factory.newInstance(false);
        host(list);
        RecyclerView rv = list.requireView().findViewById(R.id.rvTextureList);
        String error = activity.getString(R.string.status_error);
        // The error state takes the list's place: the list is hidden and its parent shows the
        // error string.
        waitFor(() -> rv.getVisibility() != View.VISIBLE && shows((ViewGroup) rv.getParent(), error));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void aTappedPaletteColourIsHandedOn() throws Exception {
        ColorListFragment list = ColorListFragment.Factory.newInstance();
        Host host = host(list);
        RecyclerView rv = list.requireView().findViewById(R.id.rvColorList);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        tapItem(rv, 1);
        // Row 1 of the palette; row 0 is #FFFFFF, as ResRepositoryTest checks.
        assertEquals("#D5D5DE", host.heard.get(0));
    }
}
