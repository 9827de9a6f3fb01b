/*
 * Drives the template picker panel inside a PanelHost and checks what it hands back to its parent.
 * It covers the list offered for one photo, the template applied after a tap, which entry is
 * marked selected, and the back tap. Host records each callback so the assertions can count them.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.canvas.TemplateInfo;

import com.kuxin.puzzle.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import panel.PanelTestBase;

@RunWith(RobolectricTestRunner.class)
public class TemplateFragmentTest extends PanelTestBase {

    /** The editor side: hears the applied template and the back tap. */
    public static class Host extends PanelHost implements TemplateFragment.Callback {
        /**
         * Every template passed to onTemplateApplied, in order; a second entry would mean a
         * repeated tap applied the template again.
         */
        final List<TemplateInfo> applied = new ArrayList<>();
        int backs;

        @Override
        public void onTemplateApplied(TemplateInfo template) {
            applied.add(template);
        }

        @Override
        public void onBack() {
            backs++;
        }
    }

    @Test
    public void listsTemplatesForThePhotoCountAndAppliesATappedOneOnceDownloaded() throws Exception {
        Host host = new Host();
        TemplateFragment panel = new TemplateFragment.Builder().setPhotoCount(1).build();
        add(host, panel);

        RecyclerView list = panel.requireView().findViewById(R.id.templateListView);
        // The list loads asynchronously, so the test waits until the adapter shows both templates
        // for a one-photo puzzle.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("t3", panel.viewModel.getTemplateList().get(1).getTemplateId());

        tapItem(list, 1);
        // Applying waits for the template's content, so the callback comes after the tap; the
        // non-empty data checked below shows that the content arrived.
        waitFor(() -> !host.applied.isEmpty());
        TemplateInfo template = host.applied.get(0);
        assertEquals("t3", template.getId());
        assertFalse(template.getData().isEmpty());

        // Only the tapped template is marked; tapping it again applies nothing more.
        assertFalse(panel.viewModel.getTemplateList().get(0).isSelected());
        assertTrue(panel.viewModel.getTemplateList().get(1).isSelected());
        tapItem(list, 1);
        // Runs pending main-looper work so any callback from the second tap would be recorded
        // before the count is checked.
        idle();
        assertEquals(1, host.applied.size());

        panel.requireView().findViewById(R.id.backLayout).performClick();
        assertEquals(1, host.backs);
    }
}
