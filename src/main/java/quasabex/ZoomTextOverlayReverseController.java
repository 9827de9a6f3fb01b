package quasabex;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import app.edit.EditAction;

import app.canvas.TextModel;

import kotlin.jvm.internal.Intrinsics;

import puzzle.widget.TextWidgetView;

import kotlin.Pair;

/**
 * Edit action that removes a zoom text view from the editor or re-attaches one to it.
 */
public final class ZoomTextOverlayReverseController implements EditAction {
    /**
     * Roles are swapped compared with ZoomTextOverlayController: attach removes the exit view and
     * detach re-attaches the enter view.
     */
    public final PuzzleEditorView editorView;
    public Pair<TextWidgetView, TextModel> exitOverlay;
    public Pair<TextWidgetView, TextModel> enterOverlay;

    public ZoomTextOverlayReverseController(PuzzleEditorView editorView) {
        Intrinsics.checkNotNullParameter(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void redo() {
        // Does nothing until setExitOverlay has been called.
        if (exitOverlay != null) {
            editorView.removeView(exitOverlay.getFirst());
            return;
        }
    }

    @Override
    public void undo() {
        // Clears any other selection before selecting the re-attached view; does nothing until
        // setEnterOverlay has been called.
        if (enterOverlay != null) {
            enterOverlay.getFirst().attachTo(editorView, enterOverlay.getSecond());
            editorView.clearSelection();
            editorView.setSelectedView(enterOverlay.getFirst());
            return;
        }
    }

    /**
     * Bit 2 of the mask marks the model as omitted, and null is passed in its place.
     */
    public static /* synthetic */ void setExitOverlay$default(ZoomTextOverlayReverseController controller, TextWidgetView zoomTextView, TextModel model, int i, Object object) {
        if ((i & 2) != 0) {
            model = null;
        }
        controller.setExitOverlay(zoomTextView, model);
    }

    /**
     * The model may be null here; attach removes only the view.
     */
    public final void setExitOverlay(TextWidgetView zoomTextView, TextModel model) {
        Intrinsics.checkNotNullParameter(zoomTextView, "zoomTextView");
        exitOverlay = new Pair<TextWidgetView, TextModel>(zoomTextView, model);
    }

    public final void setEnterOverlay(TextWidgetView zoomTextView, TextModel model) {
        Intrinsics.checkNotNullParameter(zoomTextView, "zoomTextView");
        Intrinsics.checkNotNullParameter(model, "model");
        enterOverlay = new Pair<TextWidgetView, TextModel>(zoomTextView, model);
    }
}
