/*
 * An undoable removal of a text from the puzzle editor, the mirror image of TextToggle. Both
 * setters must run before the action is used: setHiddenText records the view that redo takes out,
 * and setShownText records the view and model that undo puts back. Each setter call replaces the
 * pair stored before it, and the public fields can also be read or replaced directly.
 */
package quasabex;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import app.edit.EditAction;

import app.canvas.TextModel;

import kotlin.jvm.internal.Intrinsics;

import puzzle.widget.TextWidgetView;

import kotlin.Pair;

/**
 * Edit action for a removed text: redo removes the text view from the editor, undo re-attaches it.
 */
public final class TextReverseToggle implements EditAction {
    /**
     * Roles are swapped compared with TextToggle: redo removes the hidden view and undo
     * re-attaches the shown view.
     */
    public final PuzzleEditorView editorView;
    /**
     * Holds the view that redo removes; its model part may be null and is never read.
     */
    public Pair<TextWidgetView, TextModel> hiddenText;
    /**
     * The model here is needed because undo hands it to attachTo, which is why setShownText
     * rejects a null model.
     */
    public Pair<TextWidgetView, TextModel> shownText;

    public TextReverseToggle(PuzzleEditorView editorView) {
        Intrinsics.checkNotNullParameter(editorView, "editorView");
        this.editorView = editorView;
    }

    @Override
    public void redo() {
        // Does nothing until setHiddenText has been called.
        if (hiddenText != null) {
            // Only the view leaves the editor; the pair's model is left untouched.
            editorView.removeView(hiddenText.getFirst());
        }
    }

    @Override
    public void undo() {
        // Clears any other selection before selecting the re-attached view; does nothing until
        // setShownText has been called.
        if (shownText != null) {
            shownText.getFirst().attachTo(editorView, shownText.getSecond());
            editorView.clearSelection();
            editorView.setSelectedView(shownText.getFirst());
        }
    }

    /**
     * The model may be null here; redo removes only the view.
     */
    public final void setHiddenText(TextWidgetView textView, TextModel model) {
        Intrinsics.checkNotNullParameter(textView, "zoomTextView");
        hiddenText = new Pair<TextWidgetView, TextModel>(textView, model);
    }

    public final void setShownText(TextWidgetView textView, TextModel model) {
        Intrinsics.checkNotNullParameter(textView, "zoomTextView");
        Intrinsics.checkNotNullParameter(model, "model");
        // The pair is built once and kept, so undo and later redo calls reuse the same view and
        // model.
        shownText = new Pair<TextWidgetView, TextModel>(textView, model);
    }
}
