package quasabex;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import edit.EditAction;

import app.canvas.TextModel;

import d9.l_2;

import puzzle.widget.TextWidgetView;

import r8.i_2;

/**
 * Edit action that removes a zoom text view from the editor or re-attaches one to it.
 */
public final class ZoomTextOverlayReverseController implements EditAction {
    /**
     * Roles are swapped compared with ZoomTextOverlayController: attach removes the exit view and
     * detach re-attaches the enter view.
     */
    public final PuzzleEditorView editorView;
    public i_2<TextWidgetView, TextModel> exitOverlay;
    public i_2<TextWidgetView, TextModel> enterOverlay;

    public ZoomTextOverlayReverseController(PuzzleEditorView editorView) {
        l_2.f(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void attach() {
        // Does nothing until setExitOverlay has been called.
        if (exitOverlay != null) {
            editorView.removeView(exitOverlay.c());
            return;
        }
    }

    @Override
    public void detach() {
        // Clears any other selection before selecting the re-attached view; does nothing until
        // setEnterOverlay has been called.
        if (enterOverlay != null) {
            enterOverlay.c().attachTo(editorView, enterOverlay.d());
            editorView.deselectAll();
            editorView.selectWidget(enterOverlay.c());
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
        l_2.f(zoomTextView, "zoomTextView");
        exitOverlay = new i_2<TextWidgetView, TextModel>(zoomTextView, model);
    }

    public final void setEnterOverlay(TextWidgetView zoomTextView, TextModel model) {
        l_2.f(zoomTextView, "zoomTextView");
        l_2.f(model, "model");
        enterOverlay = new i_2<TextWidgetView, TextModel>(zoomTextView, model);
    }
}
