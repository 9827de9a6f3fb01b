package app.puzzle.undo;

import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import d9.l_2;

import app.canvas.ImageElement;
import app.canvas.BackgroundElement;

import widget.BackgroundView;
import widget.PuzzleImageView;

import r8.i_2;

import action.EditAction;

/**
 * Holds separate undo and redo snapshots of editor size, background and image; undo and redo apply
 * whichever are set and skip the rest.
 */
public final class PuzzleEditorRestorer implements EditAction {
    public final PuzzleEditorView editorView;

    // background
    public i_2<BackgroundView, BackgroundElement> undoBackground;
    public i_2<BackgroundView, BackgroundElement> redoBackground;

    // image
    public i_2<PuzzleImageView, ImageElement> undoImage;
    public i_2<PuzzleImageView, ImageElement> redoImage;

    // editor size
    public i_2<PuzzleEditorView, Size> undoEditorSize;
    public i_2<PuzzleEditorView, Size> redoEditorSize;

    public PuzzleEditorRestorer(PuzzleEditorView editorView) {
        l_2.f(editorView, "editorView");
        this.editorView = editorView;
    }

    /**
     * Saves the background state that undo restores.
     */
    public final void saveUndoBackground(BackgroundView backgroundView, BackgroundElement model) {
        l_2.f(backgroundView, "backgroundView");
        l_2.f(model, "model");
        // Each save replaces the previous snapshot of that kind.
        undoBackground = new i_2<>(backgroundView, model);
    }

    /**
     * Saves the background state that redo restores.
     */
    public final void saveRedoBackground(BackgroundView backgroundView,
                                         BackgroundElement model) {
        l_2.f(backgroundView, "backgroundView");
        l_2.f(model, "model");
        redoBackground = new i_2<>(backgroundView, model);
    }

    /**
     * Saves the editor size that undo restores.
     */
    public final void saveUndoEditorSize(PuzzleEditorView editor, Size size) {
        l_2.f(editor, "editor");
        l_2.f(size, "size");
        undoEditorSize = new i_2<>(editor, size);
    }

    /**
     * Saves the editor size that redo restores.
     */
    public final void saveRedoEditorSize(PuzzleEditorView editor, Size size) {
        l_2.f(editor, "editor");
        l_2.f(size, "size");
        redoEditorSize = new i_2<>(editor, size);
    }

    /**
     * Saves the image state that undo restores.
     */
    public final void saveUndoImage(PuzzleImageView puzzleImageView, ImageElement model) {
        l_2.f(puzzleImageView, "imageView");
        l_2.f(model, "model");
        undoImage = new i_2<>(puzzleImageView, model);
    }

    /**
     * Saves the image state that redo restores.
     */
    public final void saveRedoImage(PuzzleImageView puzzleImageView, ImageElement model) {
        l_2.f(puzzleImageView, "imageView");
        l_2.f(model, "model");
        redoImage = new i_2<>(puzzleImageView, model);
    }

    @Override
    public void redo() {
        // Order: size, then background, then image, with one refresh after all three.
        i_2<PuzzleEditorView, Size> editorSize = redoEditorSize;
        if (editorSize != null) {
            View editor = editorSize.c();
            // getLayoutParams must be non-null, so the editor needs layout params already.
            // Reassigning them with setLayoutParams is what requests a new layout.
            ViewGroup.LayoutParams layoutParams = editor.getLayoutParams();
            layoutParams.width = editorSize.d().getWidth();
            layoutParams.height = editorSize.d().getHeight();
            editor.setLayoutParams(layoutParams);
        }
        i_2<BackgroundView, BackgroundElement> background = redoBackground;
        if (background != null) {
            background.c().bindBackgroundModel(background.d());
        }
        i_2<PuzzleImageView, ImageElement> image = redoImage;
        if (image != null) {
            // The image is attached to editorView, not to the editor held in the size snapshot.
            image.c().attachTo(editorView, image.d(), true);
        }
        editorView.refresh();
    }

    @Override
    public void undo() {
        // Mirrors redo with the undo snapshots.
        i_2<PuzzleEditorView, Size> editorSize = undoEditorSize;
        if (editorSize != null) {
            View editor = editorSize.c();
            ViewGroup.LayoutParams layoutParams = editor.getLayoutParams();
            layoutParams.width = editorSize.d().getWidth();
            layoutParams.height = editorSize.d().getHeight();
            editor.setLayoutParams(layoutParams);
        }
        i_2<BackgroundView, BackgroundElement> background = undoBackground;
        if (background != null) {
            background.c().bindBackgroundModel(background.d());
        }
        i_2<PuzzleImageView, ImageElement> image = undoImage;
        if (image != null) {
            PuzzleImageView imageView = image.c();
            imageView.attachTo(editorView, image.d(), true);
        }
        editorView.refresh();
    }
}
