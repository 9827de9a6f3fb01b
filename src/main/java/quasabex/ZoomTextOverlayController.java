package quasabex;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import edit.EditAction;

import app.canvas.TextModel;

import d9.l_2;

import puzzle.widget.TextWidgetView;

import r8.i_2;

/**
 * Edit action that re-attaches a zoom text view to the editor or removes one from it.
 */
public final class ZoomTextOverlayController implements EditAction {
    public final PuzzleEditorView editorView;
    public i_2<TextWidgetView, TextModel> enterOverlay;
    public i_2<TextWidgetView, TextModel> exitOverlay;

    public ZoomTextOverlayController(PuzzleEditorView editorView) {
        l_2.f(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void attach() {
        // Attaches the enter view with its model, clears any other selection, then selects it;
        // does nothing until setEnterOverlay has been called.
        if (enterOverlay != null) {
            enterOverlay.c().attachTo(editorView, enterOverlay.d());
            editorView.deselectAll();
            editorView.selectWidget(enterOverlay.c());
            return;
        }
    }

    @Override
    public void detach() {
        // Does nothing until setExitOverlay has been called; only the view is removed and its
        // model is not used.
        if (exitOverlay != null) {
            editorView.removeView(exitOverlay.c());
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
        l_2.f(zoomTextView, "zoomTextView");
        l_2.f(model, "model");
        enterOverlay = new i_2<TextWidgetView, TextModel>(zoomTextView, model);
    }

    /**
     * Unlike setEnterOverlay, the model may be null here.
     */
    public final void setExitOverlay(TextWidgetView zoomTextView, TextModel model) {
        l_2.f(zoomTextView, "zoomTextView");
        exitOverlay = new i_2<TextWidgetView, TextModel>(zoomTextView, model);
    }
}
