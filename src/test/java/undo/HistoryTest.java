/*
 * Tests of HistoryManager with real canvas edits. The test class is its own listener and records
 * each canUndo/canRedo change as text. One test pushes a ReplaceImageAction built from a photo's
 * model before and after a drag. The other pushes ChildIndexAction records of a z-order change and
 * a removal, then undoes and redoes across both.
 */
package undo;

import static org.junit.Assert.assertEquals;
import static puzzle.widget.PuzzleImageViewTest.photo;

import android.view.View;

import action.ChildIndexAction;
import app.canvas.ImageElement;
import app.edit.EditAction;
import image.ReplaceImageAction;
import puzzle.widget.CanvasHost;
import puzzle.widget.PuzzleImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest implements HistoryManager.HistoryListener<EditAction> {
    private final List<String> states = new ArrayList<>();
    private final HistoryManager<EditAction> history = new HistoryManager<>(this);

    @Override
    public void notifyStateChanged(boolean canUndo, boolean canRedo) {
        // One entry for each push, undo and redo below, so the whole sequence can be compared at
        // once.
        states.add(canUndo + "/" + canRedo);
    }

    @Override
    public void onItemChanged(EditAction value, boolean undone) {
    }

    @Test
    public void undoAndRedoAMoveOfAPhoto() throws Exception {
        CanvasHost host = new CanvasHost();
        PuzzleImageView photo = photo(host, 200, 200);
        // Taken before the drag, as the state that undo must go back to.
        ImageElement before = (ImageElement) photo.getWidgetData();
        float[] c = CanvasHost.onScreen(photo, 72, 42);
        host.drag(c[0], c[1], c[0] + 30, c[1] + 10);
        ReplaceImageAction action = new ReplaceImageAction(host.canvas);
        action.setPrevious(photo, before);
        action.setCurrent(photo, (ImageElement) photo.getWidgetData());
        history.push(action);

        history.undo();
        assertEquals(200f, photo.getWidgetData().x, 0f);
        // left is the centre x less half the 144 px box: 200 - 72 = 128.
        assertEquals(128, photo.getLeft());
        history.redo();
        assertEquals(230f, photo.getWidgetData().x, 0f);
        // Likewise 230 - 72 = 158.
        assertEquals(158, photo.getLeft());
        // One state after the push, the undo and the redo in turn.
        assertEquals(CanvasHost.list("true/false", "false/true", "true/false"), states);
    }

    @Test
    public void undoAndRedoAZOrderChangeAndADelete() {
        CanvasHost host = new CanvasHost();
        View a = new View(host.activity);
        View b = new View(host.activity);
        View c = new View(host.activity);
        host.canvas.addView(a);
        host.canvas.addView(b);
        host.canvas.addView(c);

        ChildIndexAction toTop = new ChildIndexAction(host.canvas);
        // Records a's old index 0, moves it to the top by removing it and re-adding it at the end,
        // then records index 2.
        toTop.setPreviousIndex(a, host.canvas.indexOfChild(a));
        host.canvas.removeView(a);
        host.canvas.addView(a, host.canvas.getChildCount());
        toTop.setCurrentIndex(a, host.canvas.indexOfChild(a));
        history.push(toTop);
        history.undo();
        assertEquals(0, host.canvas.indexOfChild(a));
        history.redo();
        assertEquals(2, host.canvas.indexOfChild(a));

        ChildIndexAction delete = new ChildIndexAction(host.canvas);
        delete.setPreviousIndex(b, host.canvas.indexOfChild(b));
        host.canvas.removeView(b);
        // A removal is the same action with a current index of -1, since b is no longer a child.
        delete.setCurrentIndex(b, host.canvas.indexOfChild(b));
        history.push(delete);
        // The first undo puts b back at 0; the second reverses the earlier move, so a returns to 0
        // and b shifts to 1.
        history.undo();
        assertEquals(0, host.canvas.indexOfChild(b));
        history.undo();
        assertEquals(1, host.canvas.indexOfChild(b));
        assertEquals(0, host.canvas.indexOfChild(a));
        // Two redos replay both actions in order: a goes back on top, then b is removed, and
        // nothing is left to redo.
        history.redo();
        history.redo();
        assertEquals(-1, host.canvas.indexOfChild(b));
        assertEquals(false, history.canRedo());
    }
}
