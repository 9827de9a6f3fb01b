package quasabex;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import app.edit.EditAction;

import app.canvas.TextModel;

import kotlin.jvm.internal.Intrinsics;

import puzzle.widget.TextWidgetView;

import kotlin.Pair;

/**
 * Edit action that re-attaches a zoom text view to the editor or removes one from it.
 */
public final class ZoomTextOverlayController implements EditAction {
    public final PuzzleEditorView editorView;
    public Pair<TextWidgetView, TextModel> enterOverlay;
    public Pair<TextWidgetView, TextModel> exitOverlay;

    public ZoomTextOverlayController(PuzzleEditorView editorView) {
        Intrinsics.checkNotNullParameter(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void redo() {
        // Attaches the enter view with its model, clears any other selection, then selects it;
        // does nothing until setEnterOverlay has been called.
        if (enterOverlay != null) {
            enterOverlay.getFirst().attachTo(editorView, enterOverlay.getSecond());
            editorView.clearSelection();
            editorView.setSelectedView(enterOverlay.getFirst());
            return;
        }
    }

    @Override
    public void undo() {
        // Does nothing until setExitOverlay has been called; only the view is removed and its
        // model is not used.
        if (exitOverlay != null) {
            editorView.removeView(exitOverlay.getFirst());
            return;
        }
    }

    /**
     * Bit 2 of the mask marks the model as omitted, and null is passed in its place.
     */
    public static /* synthetic */ void setExitOverlay$default(ZoomTextOverlayController controller, TextWidgetView zoomTextView, TextModel model, int i, Object object) {
        if ((i & 2) != 0) {
            model = null;
        }
        controller.setExitOverlay(zoomTextView, model);
    }

    public final void setEnterOverlay(TextWidgetView zoomTextView, TextModel model) {
        Intrinsics.checkNotNullParameter(zoomTextView, "zoomTextView");
        Intrinsics.checkNotNullParameter(model, "model");
        enterOverlay = new Pair<TextWidgetView, TextModel>(zoomTextView, model);
    }

    /**
     * Unlike setEnterOverlay, the model may be null here.
     */
    public final void setExitOverlay(TextWidgetView zoomTextView, TextModel model) {
        Intrinsics.checkNotNullParameter(zoomTextView, "zoomTextView");
        exitOverlay = new Pair<TextWidgetView, TextModel>(zoomTextView, model);
    }
}
