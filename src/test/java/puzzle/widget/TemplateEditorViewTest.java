/*
 * Robolectric tests of the template editor, which sits in a 320 x 400 page with a 640 x 800
 * template size. Photos, text and stickers are added through the editor's own methods, and each
 * new element becomes the selection. Touches go through CanvasHost at screen points, and every
 * listener callback is recorded in heard as a short string. That lets tests compare the order of
 * selection, removal, double-tap and clearing events. The second test also drives the floating
 * panel the editor adds to the page, checking lock, z-order and copy by child index.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static puzzle.widget.CanvasHost.list;

import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.canvas.TemplateInfo;
import app.widget.WidgetData;
import canvas.EditableView;
import com.evrovex.puzzle.widget.puzzle.TemplateEditorView;
import media.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateEditorViewTest {
    private final CanvasHost host = new CanvasHost();
    private final FrameLayout page = new FrameLayout(host.activity);
    private final TemplateEditorView editor = new TemplateEditorView(host.activity, null);
    /**
     * Listener callbacks as text, drained by takeHeard so each check sees only the events since
     * the previous one.
     */
    private final List<String> heard = new ArrayList<>();

    /** A 640 x 800 template on a 320 x 400 page, as the template maker starts one. */
    private void start() {
        // The page is fixed at 320 x 400, which the editor fills, as the first test checks.
        host.activity.setContentView(page, new ViewGroup.LayoutParams(320, 400));
        page.addView(editor);
        CanvasHost.idle();
        editor.setEventListener(new EditorListener() {
            @Override public void onViewSelected(EditableView view) { heard.add("selected " + name(view)); }
            @Override public void onSelectionCleared(EditableView view) { heard.add("cleared " + name(view)); }
            @Override public void onViewRemoved(EditableView view) { heard.add("removed " + name(view)); }
            @Override public void onViewDoubleTapped(EditableView view) { heard.add("doubleTapped " + name(view)); }
        });
        // The template is twice the page on both axes.
        editor.setTemplateSize(new Size(640, 800));
        CanvasHost.idle();
    }

    private static String name(EditableView view) {
        // Null prints as null, for callbacks that carry no view.
        return view == null ? "null" : view.getClass().getSimpleName();
    }

    private List<String> takeHeard() {
        List<String> taken = new ArrayList<>(heard);
        heard.clear();
        return taken;
    }

    private TextWidgetView addText() {
        editor.addText("Hi");
        // addText leaves the new text selected, so the current selection is the view just added.
        TextWidgetView text = editor.getCurrentSelectedTextView();
        CanvasHost.idle();
        return text;
    }

    private StickerView addSticker() throws Exception {
        editor.addStickerFromFile(host.png("heart.png", 90, 60, 0xFFCC3366).getPath());
        StickerView sticker = editor.getCurrentSelectedStickerView();
        // The sticker has its five children only once its picture has loaded; waiting here keeps
        // the taps below from missing them.
        CanvasHost.waitFor(() -> sticker.getChildCount() == 5);
        return sticker;
    }

    private static float[] centre(View view) {
        return CanvasHost.onScreen(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    @Test
    public void elementsOnTheTemplateCanvasAreSelectedMovedDeletedAndReportToTheScreen() throws Exception {
        start();
        assertEquals(320, editor.getWidth());
        assertEquals(400, editor.getHeight());
        editor.addImages(Collections.singletonList(new MediaItem(host.png("photo.png", 200, 100, 0xFF336699).getPath())));
        PuzzleImageView photo = editor.getCurrentSelectedPuzzleImageView();
        // An image ratio above 0 shows that the picture has loaded.
        CanvasHost.waitFor(() -> photo.getImageRatio() > 0);
        assertEquals(list("selected PuzzleImageView"), takeHeard());
        // The 200 x 100 picture comes out 100 wide on the page.
        assertEquals(100f, photo.getWidgetData().width, 0f);
        TextWidgetView text = addText();
        StickerView sticker = addSticker();
        // 160 is the page's horizontal centre, where the new sticker is placed.
        assertEquals(160f, sticker.getWidgetData().x, 0f);

        float[] c = centre(sticker);
        // After the tap the sticker is the only editable element.
        host.tap(c);
        assertEquals(list("selected StickerView"), takeHeard());
        assertTrue(sticker.isEditable());
        assertFalse(text.isEditable());
        host.drag(c[0], c[1], c[0] + 40, c[1] + 30);
        // The drag lands on the model: x 160 + 40 = 200 and y 200 + 30 = 230.
        assertEquals(200f, sticker.getWidgetData().x, 0f);
        assertEquals(230f, sticker.getWidgetData().y, 0f);

        // 5,5 is the sticker's top-left corner button, which removes it from the editor and
        // reports the removal.
        host.tap(CanvasHost.onScreen(sticker, 5, 5));
        assertEquals(-1, editor.indexOfChild(sticker));
        assertEquals(list("removed StickerView"), takeHeard());

        float[] t = centre(text);
        // Two taps on the text: each is reported as a selection, and the second also as a double
        // tap.
        host.tap(t);
        host.tap(t);
        assertEquals(list("selected TextWidgetView", "selected TextWidgetView", "doubleTapped TextWidgetView"), takeHeard());
        // 300,390 is empty page near the bottom-right corner; tapping there clears the selection
        // and reports the text that lost it.
        host.tap(new float[] {300, 390});
        assertEquals(list("cleared TextWidgetView"), takeHeard());
        assertFalse(text.isEditable());

        TemplateInfo template = editor.getTemplateData();
        assertEquals(640, template.size.getWidth());
        assertEquals(800, template.size.getHeight());
        List<String> types = new ArrayList<>();
        // The deleted sticker is gone from the saved data; the background comes first, then the
        // photo and the text in the order they were added.
        for (WidgetData data : template.data) types.add(data.type);
        assertEquals(list("background", "image", "text"), types);
    }

    @Test
    public void theEditButtonsBarLocksMovesToJustAboveTheBackgroundAndCopies() throws Exception {
        start();
        TextWidgetView text = addText();
        StickerView sticker = addSticker();
        host.tap(centre(sticker));
        takeHeard();

        // The top-right corner button of the selected sticker opens the edit panel, which is added
        // as the page's last child.
        host.tap(CanvasHost.onScreen(sticker, sticker.getWidth() - 5, 5));
        CanvasHost.idle();
        ViewGroup bar = (ViewGroup) page.getChildAt(page.getChildCount() - 1);
        assertTrue(bar instanceof app.widget.FloatingActionPanel);

        // Button 0 locks the sticker, turning off its interaction and switching the label held in
        // its second child.
        bar.getChildAt(0).performClick();
        assertFalse(sticker.getInteractiveState());
        assertEquals("解锁", ((TextView) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).getText().toString());

        // Child 0 of the editor sits below both elements, so the sticker, added after the text, is
        // at 2.
        assertEquals(2, editor.indexOfChild(sticker));
        // Button 4 sends the sticker to index 1, just above the bottom child, and the text moves
        // up to 2.
        bar.getChildAt(4).performClick();
        assertEquals(1, editor.indexOfChild(sticker));
        assertEquals(2, editor.indexOfChild(text));
        // Button 3 at index 1 leaves it there: it never goes under the bottom child.
        bar.getChildAt(3).performClick();
        assertEquals(1, editor.indexOfChild(sticker));
        // Button 1 raises it one place, back to 2.
        bar.getChildAt(1).performClick();
        assertEquals(2, editor.indexOfChild(sticker));

        // Button 5 copies: the copy goes on top at index 3, 30 px to the right, and becomes the
        // selection while the original is deselected.
        bar.getChildAt(5).performClick();
        StickerView copy = editor.getCurrentSelectedStickerView();
        assertEquals(3, editor.indexOfChild(copy));
        assertEquals(sticker.getWidgetData().x + 30, copy.getWidgetData().x, 0f);
        assertEquals(list("selected StickerView"), takeHeard());
        assertFalse(sticker.isEditable());
    }
}
