/*
 * Opens LayoutPickerFragment for two photos through its Builder. It records the layout list, the
 * tapped layout and the tapped ratio handed to the three callbacks, and checks them against the
 * test server's data.
 */
package app.layoutpicker;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import app.attrs.ViewIds;
import app.canvas.AspectRatio;

import com.evrovex.puzzle.helper.net.dto.LayoutListDto;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import panel.PanelTestBase;

@RunWith(RobolectricTestRunner.class)
public class LayoutPickerFragmentTest extends PanelTestBase {

    @Test
    public void listsTheLayoutsForThePhotoCountAndHandsOnTheTappedLayoutAndRatio() throws Exception {
        List<List<LayoutListDto.LayoutInfoDto>> lists = new ArrayList<>();
        List<LayoutListDto.LayoutInfoDto> picked = new ArrayList<>();
        List<AspectRatio> ratios = new ArrayList<>();
        LayoutPickerFragment fragment = new LayoutPickerFragment.Builder()
                .setPhotoCount(2)
                .setListCallback(list -> { lists.add(new ArrayList<>(list)); return Unit.INSTANCE; })
                .setLayoutCallback(layout -> { picked.add(layout); return Unit.INSTANCE; })
                .setRatioCallback(ratio -> { ratios.add(ratio); return Unit.INSTANCE; })
                .show(activity.getSupportFragmentManager(), containerId);

        // The list arrives once the server answers. For two photos the server has two layouts,
        // with l2 first.
        waitFor(() -> !lists.isEmpty());
        assertEquals(2, lists.get(0).size());
        assertEquals("l2", lists.get(0).get(0).getLayoutId());

        RecyclerView layouts = fragment.requireView().findViewById(ViewIds.rvLayoutTemplate);
        // Row 1 is l2v, and the adapter must mark that row as selected.
        tapItem(layouts, 1);
        assertEquals("l2v", picked.get(0).getLayoutId());
        assertEquals(1, fragment.getTemplateAdapter().selectedPosition);

        RecyclerView ratioList = fragment.requireView().findViewById(ViewIds.rvWhRatio);
        // Row 2 of the ratio list must be 3:2.
        tapItem(ratioList, 2);
        assertEquals("3:2", ratios.get(0).title);
    }
}
