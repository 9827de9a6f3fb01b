/*
 * Tests the filter panel mounted in a host panel that records its callbacks, using PanelTestBase's
 * add, tapItem, waitFor and idle helpers. The filter list arrives asynchronously, so each test
 * waits for four rows before checking headers, selection and the filters handed to the host; a
 * filter reaches the host only once its file has been downloaded.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kuxin.puzzle.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FilterAdapter;

import model.Filter;
import model.TagItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import panel.PanelTestBase;

@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest extends PanelTestBase {

    /** A parent panel that hears the filter panel's callbacks. */
    public static class Host extends PanelHost implements FilterFragment.Callback {
        final List<Filter> changed = new ArrayList<>();
        int clears;

        @Override
        public void onFilterChanged(Filter filter) {
            changed.add(filter);
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onClear() {
            clears++;
        }
    }

    @Test
    public void listsFiltersUnderTheirTagsAndHandsOnATappedFilterOnceDownloaded() throws Exception {
        Host host = new Host();
        FilterFragment panel = new FilterFragment.Builder().build();
        add(host, panel);

        RecyclerView list = panel.requireView().findViewById(R.id.rvFilters);
        // Rows 2 and 3 are the second tag's header and its filter f2, and row 1 holds f3.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The first tag has no header; the second tag's header comes before its filter.
        assertTrue(item(list, 2) instanceof TagItem);
        assertEquals("f2", ((Filter) item(list, 3)).getId());

        // Tapping a header row hands nothing on.
        tapItem(list, 2);
        assertTrue(host.changed.isEmpty());

        tapItem(list, 1);
        // The change only arrives after the download, hence the wait, and the filter file must
        // exist by then.
        waitFor(() -> !host.changed.isEmpty());
        Filter picked = host.changed.get(0);
        assertEquals("f3", picked.getId());
        assertTrue(picked.getFilterFile(activity).exists());

        // The same filter tapped again is neither downloaded nor handed on twice.
        tapItem(list, 1);
        // Drains pending work so a second download or callback would land before the count is
        // checked.
        idle();
        assertEquals(1, host.changed.size());

        panel.requireView().findViewById(R.id.flClear).performClick();
        assertEquals(1, host.clears);
    }

    @Test
    public void theDefaultFilterIsMarkedAndHandedOnOnceTheListArrivesAndTheDismissButtonOnlyWhenAsked() throws Exception {
        Host host = new Host();
        FilterFragment panel = new FilterFragment.Builder().setDefaultFilter("f2").build();
        add(host, panel);

        RecyclerView list = panel.requireView().findViewById(R.id.rvFilters);
        FilterAdapter adapter = (FilterAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 4);
        // Row 3 holds f2, so the default must be marked by id once the rows exist.
        assertTrue(adapter.isSelected(3));
        // The builder did not ask for the dismiss button, so it stays hidden.
        assertEquals(View.GONE, panel.requireView().findViewById(R.id.flDismiss).getVisibility());
        // The default is applied as a tap would: downloaded, then handed on.
        waitFor(() -> !host.changed.isEmpty());
        assertEquals("f2", host.changed.get(0).getId());
        assertTrue(host.changed.get(0).getFilterFile(activity).exists());
    }

    private static Object item(RecyclerView list, int position) {
        // The adapter's list mixes Filter and TagItem rows, so callers cast each item to the type
        // they expect.
        return ((FilterAdapter) list.getAdapter()).getData().get(position);
    }
}
