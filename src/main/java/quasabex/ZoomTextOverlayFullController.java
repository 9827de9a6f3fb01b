package quasabex;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import edit.EditAction;

import app.canvas.TextModel;

import d9.l_2;

import puzzle.widget.TextWidgetView;

import r8.i_2;

/**
 * Edit action that re-attaches one of two zoom text views to the editor and selects it.
 */
public final class ZoomTextOverlayFullController implements EditAction {
    public final PuzzleEditorView editorView;
    /**
     * firstOverlay is used on attach and secondOverlay on detach; neither direction removes the
     * other view.
     */
    public i_2<TextWidgetView, TextModel> firstOverlay;
    public i_2<TextWidgetView, TextModel> secondOverlay;

    public ZoomTextOverlayFullController(PuzzleEditorView editorView) {
        l_2.f(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void attach() {
        // Does nothing until setFirstOverlay has been called; other selection is cleared before
        // this view is selected.
        if (firstOverlay != null) {
            firstOverlay.c().attachTo(editorView, firstOverlay.d());
            editorView.deselectAll();
            editorView.selectWidget(firstOverlay.c());
            return;
        }
    }

    @Override
    public void detach() {
        // Does nothing until setSecondOverlay has been called; follows the same order as attach.
        if (secondOverlay != null) {
            secondOverlay.c().attachTo(editorView, secondOverlay.d());
            editorView.deselectAll();
            editorView.selectWidget(secondOverlay.c());
            return;
        }
    }

    public final void setFirstOverlay(TextWidgetView zoomTextView, TextModel model) {
        l_2.f(zoomTextView, "zoomTextView");
        l_2.f(model, "model");
        firstOverlay = new i_2<TextWidgetView, TextModel>(zoomTextView, model);
    }

    public final void setSecondOverlay(TextWidgetView zoomTextView, TextModel model) {
        l_2.f(zoomTextView, "zoomTextView");
        l_2.f(model, "model");
        secondOverlay = new i_2<TextWidgetView, TextModel>(zoomTextView, model);
    }
}
