/*
 * Checks the editor's undo and redo history for a layout puzzle and for a single-photo edit. It
 * covers adding, moving and removing a sticker, adding text, changing the background colour or
 * texture, changing the text colour and changing the canvas ratio. The listener registered in
 * start records each undo-state change as canUndo/canRedo, and the class of each removed view.
 * undo and redo call the editor several times and then idle, and each step is checked against the
 * view's model and position.
 */
package puzzle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.canvas.AspectRatio;
import app.canvas.BackgroundElement;
import app.canvas.ImageElement;
import app.canvas.StickerModel;
import app.canvas.TextModel;
import canvas.EditableView;
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;
import model.BackgroundItem;
import model.ColorItem;
import model.StickerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PuzzleEditorHistoryTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity, editor and lists.
     */
    private final CanvasHost host = new CanvasHost();
    private final PuzzleEditorView editor = new PuzzleEditorView(host.activity, null);
    private final List<String> states = new ArrayList<>();
    private final List<String> removed = new ArrayList<>();

    /** A square layout puzzle on a 320 x 400 screen area, as the editor screen starts one. */
    private void start() throws Exception {
        host.activity.setContentView(editor, new ViewGroup.LayoutParams(320, 400));
        editor.registerEditorListener(new EditorListener() {
            @Override
            public void onUndoStateChanged(boolean canUndo, boolean canRedo) {
                states.add(canUndo + "/" + canRedo);
            }

            @Override
            public void onViewRemoved(EditableView view) {
                removed.add(view.getClass().getSimpleName());
            }
        });
        // Ratio 1 on a 320 x 400 area gives a 320 x 320 canvas, which the wait below confirms.
        editor.startLayoutPuzzle(1f, Collections.emptyList());
        CanvasHost.waitFor(() -> editor.getBackgroundView() != null && editor.getWidth() == 320 && editor.getHeight() == 320);
        // Cleared so the list holds only changes the test itself makes.
        states.clear();
    }

    private StickerView addSticker() throws Exception {
        StickerItem item = new StickerItem();
        item.setId("heart");
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC3366);
        // The sticker image must exist at the sticker's file before addSticker loads it.
        CanvasHost.save(bitmap, item.getStickerFile(host.activity));
        editor.addSticker(item);
        StickerView sticker = editor.getCurrentSelectedStickerView();
        // The sticker counts as ready once its child count reaches 5.
        CanvasHost.waitFor(() -> sticker.getChildCount() == 5);
        return sticker;
    }

    private static float x(EditableView view) {
        return view.getWidgetData().x;
    }

    private String color() {
        return ((BackgroundElement) editor.getBackgroundView().getWidgetData()).color;
    }

    private void undo(int times) {
        for (int i = 0; i < times; i++) editor.undo();
        CanvasHost.idle();
    }

    private void redo(int times) {
        for (int i = 0; i < times; i++) editor.redo();
        CanvasHost.idle();
    }

    @Test
    public void eachChangeOnThePuzzleCanvasIsRecordedAndUndoRedoRestoresIt() throws Exception {
        start();
        StickerView sticker = addSticker();
        // A new sticker is placed at the horizontal centre of the 320 wide canvas.
        assertEquals(160f, x(sticker), 0f);

        float[] c = CanvasHost.onScreen(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        // The first tap selects the sticker so the drag that follows moves it.
        host.tap(c);
        assertEquals(true, sticker.isEditable());
        host.drag(c[0], c[1], c[0] + 40, c[1] + 30);
        assertEquals(200f, x(sticker), 0f);

        int index = editor.indexOfChild(sticker);
        // A tap near the sticker's top-left corner removes it, and the removal is reported to the
        // listener.
        host.tap(CanvasHost.onScreen(sticker, 5, 5));
        assertEquals(-1, editor.indexOfChild(sticker));
        assertEquals(CanvasHost.list("StickerView"), removed);

        editor.addText("Hi");
        TextWidgetView text = editor.getCurrSelectedTextView();
        editor.applyBackgroundColor(new ColorItem("#FF0000"));
        assertEquals("#FF0000", color());
        // One entry per change (sticker added, moved, removed, text added, background colour), and
        // each leaves undo available with redo empty.
        assertEquals(CanvasHost.list("true/false", "true/false", "true/false", "true/false", "true/false"), states);

        // Undo steps back in reverse order: colour, text, removal, move, add.
        undo(1);
        assertEquals("#ffffff", color());
        undo(1);
        assertEquals(-1, editor.indexOfChild(text));
        undo(1);
        // Undoing the removal puts the sticker back at its former child index and position.
        assertEquals(index, editor.indexOfChild(sticker));
        assertEquals(200f, x(sticker), 0f);
        undo(1);
        assertEquals(160f, x(sticker), 0f);
        // The view's left edge follows the model: centre 160 minus half the sticker's width.
        assertEquals(160 - sticker.getWidth() / 2, sticker.getLeft());
        undo(1);
        assertEquals(-1, editor.indexOfChild(sticker));
        // With every change undone, only redo remains.
        assertEquals("false/true", states.get(states.size() - 1));

        // Two redos replay the add and the move.
        redo(2);
        assertEquals(index, editor.indexOfChild(sticker));
        assertEquals(200f, x(sticker), 0f);
        assertEquals(200 - sticker.getWidth() / 2, sticker.getLeft());
        // Three more redo the removal, the text (which becomes the last child) and the colour.
        redo(3);
        assertEquals(-1, editor.indexOfChild(sticker));
        assertEquals(editor.getChildCount() - 1, editor.indexOfChild(text));
        assertEquals("#FF0000", color());
        assertEquals("true/false", states.get(states.size() - 1));
    }

    @Test
    public void undoOfATextColourAndOfABackgroundTextureRestoresWhatWasShown() throws Exception {
        start();
        editor.addText("Hi");
        TextWidgetView text = editor.getCurrSelectedTextView();
        editor.applyTextColor(new ColorItem("#00FF00"));
        assertEquals("#00FF00", ((TextModel) text.getWidgetData()).textColor);

        BackgroundItem texture = new BackgroundItem("dots", "Dots", "", 1);
        Bitmap tile = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        tile.eraseColor(0xFF336699);
        CanvasHost.save(tile, texture.getLocalFile(host.activity));
        BackgroundView background = editor.getBackgroundView();
        ImageView picture = (ImageView) background.getChildAt(0);
        editor.applyBackground(texture);
        CanvasHost.waitFor(() -> picture.getBackground() != null);

        undo(1);
        assertNull(picture.getBackground());
        // Undoing the texture clears the picture and leaves an empty filePath.
        assertEquals("", ((BackgroundElement) background.getWidgetData()).filePath);
        undo(1);
        // Undoing the text colour goes back to black, the colour the text had before.
        assertEquals("#000000", ((TextModel) text.getWidgetData()).textColor);

        redo(2);
        // The texture reloads asynchronously after redo.
        CanvasHost.waitFor(() -> picture.getBackground() != null);
        assertNotNull(((BackgroundElement) background.getWidgetData()).filePath);
        assertEquals("#00FF00", ((TextModel) text.getWidgetData()).textColor);
    }

    @Test
    public void undoOfACanvasRatioChangeRestoresTheCanvasSizeAndThePhoto() throws Exception {
        host.activity.setContentView(editor, new ViewGroup.LayoutParams(320, 400));
        // Only the listener's default methods are used here.
        editor.registerEditorListener(new EditorListener() {});
        editor.startPhotoBeauty(host.png("photo.png", 200, 100, 0xFF336699).getPath(), "");
        CanvasHost.waitFor(() -> editor.getCurrEditImage() != null && editor.getCurrEditImage().getImageRatio() > 0);
        PuzzleImageView photo = editor.getCurrEditImage();
        ImageElement before = (ImageElement) photo.getWidgetData();
        int height = editor.getHeight();
        // The 200 x 100 photo on a 320 wide area gives a 2:1 canvas, 160 high.
        assertEquals(160, height);

        editor.changeBackgroundRatio(new AspectRatio("1:1", 1, 1));
        CanvasHost.waitFor(() -> editor.getHeight() == editor.getWidth());
        ImageElement after = (ImageElement) photo.getWidgetData();
        // Going to 1:1 doubles the height to 320, and the photo's y doubles with it, so it keeps
        // the same fraction of the height.
        assertEquals(2 * before.y, after.y, 0f);

        undo(1);
        // Undo restores the 160 high canvas along with the photo's former y and width.
        CanvasHost.waitFor(() -> editor.getHeight() == height);
        ImageElement undone = (ImageElement) photo.getWidgetData();
        assertEquals(before.y, undone.y, 0f);
        assertEquals(before.width, undone.width, 0f);
        redo(1);
        CanvasHost.waitFor(() -> editor.getHeight() == editor.getWidth());
        assertEquals(after.y, photo.getWidgetData().y, 0f);
        assertEquals(after.width, photo.getWidgetData().width, 0f);
    }
}
