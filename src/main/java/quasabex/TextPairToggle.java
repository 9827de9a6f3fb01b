/*
 * Undo and redo step for a text change: each direction re-attaches its own stored text view with
 * its own model to the editor, then selects that view after clearing the editor's selection. The
 * pairs are public and mutable, and either direction stays a no-op until its setter has stored a
 * pair.
 */
package quasabex;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import app.edit.EditAction;

import app.canvas.TextModel;

import kotlin.jvm.internal.Intrinsics;

import puzzle.widget.TextWidgetView;

import kotlin.Pair;

/**
 * Edit action for a changed text: re-attaches the text view with one of two models and selects it.
 */
public final class TextPairToggle implements EditAction {
    public final PuzzleEditorView editorView;
    /**
     * redoText is used on redo and undoText on undo; neither direction removes the other
     * view.
     */
    public Pair<TextWidgetView, TextModel> redoText;
    public Pair<TextWidgetView, TextModel> undoText;

    public TextPairToggle(PuzzleEditorView editorView) {
        // Rejects a null editor at once through the Kotlin runtime check.
        Intrinsics.checkNotNullParameter(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void redo() {
        // Does nothing until setRedoText has been called; other selection is cleared before
        // this view is selected.
        if (redoText != null) {
            redoText.getFirst().attachTo(editorView, redoText.getSecond());
            editorView.clearSelection();
            editorView.setSelectedView(redoText.getFirst());
        }
    }

    @Override
    public void undo() {
        // Does nothing until setUndoText has been called; follows the same order as redo.
        if (undoText != null) {
            undoText.getFirst().attachTo(editorView, undoText.getSecond());
            editorView.clearSelection();
            editorView.setSelectedView(undoText.getFirst());
        }
    }

    public final void setRedoText(TextWidgetView textView, TextModel model) {
        // A null argument is reported under the name zoomTextView, not textView.
        Intrinsics.checkNotNullParameter(textView, "zoomTextView");
        Intrinsics.checkNotNullParameter(model, "model");
        // Each call replaces the stored pair.
        redoText = new Pair<TextWidgetView, TextModel>(textView, model);
    }

    public final void setUndoText(TextWidgetView textView, TextModel model) {
        Intrinsics.checkNotNullParameter(textView, "zoomTextView");
        Intrinsics.checkNotNullParameter(model, "model");
        undoText = new Pair<TextWidgetView, TextModel>(textView, model);
    }
}
