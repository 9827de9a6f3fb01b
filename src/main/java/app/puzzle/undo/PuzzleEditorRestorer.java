/*
 * Records the before and after state of one puzzle-editor change so that it can be undone and
 * redone. The change has three parts: editor size, a background view with its model, and an image
 * view with its model. Each part has an undo pair and a redo pair, filled by the save methods.
 * undo and redo apply whichever pairs of their side are set, always in the order size, background,
 * image, and then notify the editor once. A part that was never saved is skipped, and saving a
 * part again overwrites the earlier pair.
 */
package app.puzzle.undo;

import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import kotlin.jvm.internal.Intrinsics;

import app.canvas.ImageElement;
import app.canvas.BackgroundElement;

import puzzle.widget.BackgroundView;
import puzzle.widget.PuzzleImageView;

import kotlin.Pair;

import app.edit.EditAction;

public final class PuzzleEditorRestorer implements EditAction {
    /**
     * Images are attached to this view and it is notified after every undo or redo; the view held
     * in a size pair may be a different one.
     */
    public final PuzzleEditorView editorView;

    // background
    public Pair<BackgroundView, BackgroundElement> undoBackground;
    /**
     * Null until saveRedoBackground is called, in which case redo leaves the background alone.
     */
    public Pair<BackgroundView, BackgroundElement> redoBackground;

    // image
    public Pair<PuzzleImageView, ImageElement> undoImage;
    public Pair<PuzzleImageView, ImageElement> redoImage;

    // editor size
    public Pair<PuzzleEditorView, Size> undoEditorSize;
    public Pair<PuzzleEditorView, Size> redoEditorSize;

    public PuzzleEditorRestorer(PuzzleEditorView editorView) {
        Intrinsics.checkNotNullParameter(editorView, "editorView");
        this.editorView = editorView;
    }

    /**
     * Saves the background state that undo restores.
     */
    public final void saveUndoBackground(BackgroundView backgroundView, BackgroundElement model) {
        Intrinsics.checkNotNullParameter(backgroundView, "backgroundView");
        Intrinsics.checkNotNullParameter(model, "model");
        undoBackground = new Pair<>(backgroundView, model);
    }

    /**
     * Saves the background state that redo restores.
     */
    public final void saveRedoBackground(BackgroundView backgroundView,
                                         BackgroundElement model) {
        Intrinsics.checkNotNullParameter(backgroundView, "backgroundView");
        Intrinsics.checkNotNullParameter(model, "model");
        redoBackground = new Pair<>(backgroundView, model);
    }

    /**
     * Saves the editor size that undo restores.
     */
    public final void saveUndoEditorSize(PuzzleEditorView editor, Size size) {
        Intrinsics.checkNotNullParameter(editor, "editor");
        Intrinsics.checkNotNullParameter(size, "size");
        undoEditorSize = new Pair<>(editor, size);
    }

    /**
     * Saves the editor size that redo restores.
     */
    public final void saveRedoEditorSize(PuzzleEditorView editor, Size size) {
        Intrinsics.checkNotNullParameter(editor, "editor");
        Intrinsics.checkNotNullParameter(size, "size");
        redoEditorSize = new Pair<>(editor, size);
    }

    /**
     * Saves the image state that undo restores.
     */
    public final void saveUndoImage(PuzzleImageView puzzleImageView, ImageElement model) {
        Intrinsics.checkNotNullParameter(puzzleImageView, "imageView");
        Intrinsics.checkNotNullParameter(model, "model");
        undoImage = new Pair<>(puzzleImageView, model);
    }

    /**
     * Saves the image state that redo restores.
     */
    public final void saveRedoImage(PuzzleImageView puzzleImageView, ImageElement model) {
        Intrinsics.checkNotNullParameter(puzzleImageView, "imageView");
        Intrinsics.checkNotNullParameter(model, "model");
        redoImage = new Pair<>(puzzleImageView, model);
    }

    @Override
    public void redo() {
        Pair<PuzzleEditorView, Size> editorSize = redoEditorSize;
        // Writes the saved size into the view's existing layout params and sets them back, which
        // makes the view lay out again; a saved Size of 800 by 600 gives width 800 and height 600.
        if (editorSize != null) {
            View editor = editorSize.getFirst();
            ViewGroup.LayoutParams layoutParams = editor.getLayoutParams();
            layoutParams.width = editorSize.getSecond().getWidth();
            layoutParams.height = editorSize.getSecond().getHeight();
            editor.setLayoutParams(layoutParams);
        }
        Pair<BackgroundView, BackgroundElement> background = redoBackground;
        if (background != null) {
            background.getFirst().bindBackgroundModel(background.getSecond());
        }
        Pair<PuzzleImageView, ImageElement> image = redoImage;
        if (image != null) {
            // The saved image view is attached to editorView again, this time with the model that
            // was saved for redo.
            image.getFirst().attachTo(editorView, image.getSecond(), true);
        }
        // Called even when no redo pair was saved.
        editorView.notifyChanged();
    }

    @Override
    public void undo() {
        // Mirrors redo but reads the undo pairs, applying them in the same order.
        Pair<PuzzleEditorView, Size> editorSize = undoEditorSize;
        if (editorSize != null) {
            View editor = editorSize.getFirst();
            ViewGroup.LayoutParams layoutParams = editor.getLayoutParams();
            layoutParams.width = editorSize.getSecond().getWidth();
            layoutParams.height = editorSize.getSecond().getHeight();
            editor.setLayoutParams(layoutParams);
        }
        Pair<BackgroundView, BackgroundElement> background = undoBackground;
        if (background != null) {
            background.getFirst().bindBackgroundModel(background.getSecond());
        }
        Pair<PuzzleImageView, ImageElement> image = undoImage;
        if (image != null) {
            PuzzleImageView imageView = image.getFirst();
            imageView.attachTo(editorView, image.getSecond(), true);
        }
        editorView.notifyChanged();
    }
}
