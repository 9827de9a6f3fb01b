/*
 * An undoable addition of a text to the puzzle editor: redo attaches and selects the view, and
 * undo removes it. Both fields stay null until their setters run, and until then redo and undo do
 * nothing. Each setter call overwrites the earlier pair, and the public fields may also be read or
 * replaced directly.
 */
package quasabex;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import app.edit.EditAction;

import app.canvas.TextModel;

import kotlin.jvm.internal.Intrinsics;

import puzzle.widget.TextWidgetView;

import kotlin.Pair;

/**
 * Edit action for an added text: redo re-attaches the text view to the editor, undo removes it.
 */
public final class TextToggle implements EditAction {
    public final PuzzleEditorView editorView;
    /**
     * Holds the view and model that redo gives to attachTo, so its model must not be null.
     */
    public Pair<TextWidgetView, TextModel> shownText;
    /**
     * Holds the view that undo removes; the model in this pair may be null.
     */
    public Pair<TextWidgetView, TextModel> hiddenText;

    public TextToggle(PuzzleEditorView editorView) {
        Intrinsics.checkNotNullParameter(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void redo() {
        // Attaches the shown view with its model, clears any other selection, then selects it;
        // does nothing until setShownText has been called.
        if (shownText != null) {
            shownText.getFirst().attachTo(editorView, shownText.getSecond());
            editorView.clearSelection();
            editorView.setSelectedView(shownText.getFirst());
        }
    }

    @Override
    public void undo() {
        // Does nothing until setHiddenText has been called; only the view is removed and its
        // model is not used.
        if (hiddenText != null) {
            editorView.removeView(hiddenText.getFirst());
        }
    }

    public final void setShownText(TextWidgetView textView, TextModel model) {
        Intrinsics.checkNotNullParameter(textView, "zoomTextView");
        Intrinsics.checkNotNullParameter(model, "model");
        // The same pair is reused by every redo, so redoing several times reattaches one view with
        // one model.
        shownText = new Pair<TextWidgetView, TextModel>(textView, model);
    }

    /**
     * Unlike setShownText, the model may be null here.
     */
    public final void setHiddenText(TextWidgetView textView, TextModel model) {
        Intrinsics.checkNotNullParameter(textView, "zoomTextView");
        hiddenText = new Pair<TextWidgetView, TextModel>(textView, model);
    }
}
