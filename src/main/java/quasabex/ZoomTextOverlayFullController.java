package quasabex;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import app.edit.EditAction;

import app.canvas.TextModel;

import kotlin.jvm.internal.Intrinsics;

import puzzle.widget.TextWidgetView;

import kotlin.Pair;

/**
 * Edit action that re-attaches one of two zoom text views to the editor and selects it.
 */
public final class ZoomTextOverlayFullController implements EditAction {
    public final PuzzleEditorView editorView;
    /**
     * firstOverlay is used on attach and secondOverlay on detach; neither direction removes the
     * other view.
     */
    public Pair<TextWidgetView, TextModel> firstOverlay;
    public Pair<TextWidgetView, TextModel> secondOverlay;

    public ZoomTextOverlayFullController(PuzzleEditorView editorView) {
        Intrinsics.checkNotNullParameter(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void redo() {
        // Does nothing until setFirstOverlay has been called; other selection is cleared before
        // this view is selected.
        if (firstOverlay != null) {
            firstOverlay.getFirst().attachTo(editorView, firstOverlay.getSecond());
            editorView.clearSelection();
            editorView.setSelectedView(firstOverlay.getFirst());
            return;
        }
    }

    @Override
    public void undo() {
        // Does nothing until setSecondOverlay has been called; follows the same order as attach.
        if (secondOverlay != null) {
            secondOverlay.getFirst().attachTo(editorView, secondOverlay.getSecond());
            editorView.clearSelection();
            editorView.setSelectedView(secondOverlay.getFirst());
            return;
        }
    }

    public final void setFirstOverlay(TextWidgetView zoomTextView, TextModel model) {
        Intrinsics.checkNotNullParameter(zoomTextView, "zoomTextView");
        Intrinsics.checkNotNullParameter(model, "model");
        firstOverlay = new Pair<TextWidgetView, TextModel>(zoomTextView, model);
    }

    public final void setSecondOverlay(TextWidgetView zoomTextView, TextModel model) {
        Intrinsics.checkNotNullParameter(zoomTextView, "zoomTextView");
        Intrinsics.checkNotNullParameter(model, "model");
        secondOverlay = new Pair<TextWidgetView, TextModel>(zoomTextView, model);
    }
}
