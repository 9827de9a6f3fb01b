/*
 * Replays one of two stored sticker placements onto a PuzzleEditorView as an undoable edit action.
 * The two setters fill redoSticker and undoSticker independently and in any order, each call
 * replacing the previous pair. Redo and undo each read only their own pair, attach that view with
 * its model, clear the editor's selection and select the view. A direction whose pair was never
 * set does nothing.
 */
package app.sticker;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import kotlin.jvm.internal.Intrinsics;

import app.canvas.StickerModel;

import puzzle.widget.StickerView;

import kotlin.Pair;

import app.edit.EditAction;

/**
 * Both directions attach and select a sticker, and neither removes one. Redo shows redoSticker
 * and undo shows undoSticker, and nothing here takes the other view away. Both setters require a
 * model because attachTo receives it.
 */
public final class StickerPairToggle implements EditAction {

    public final PuzzleEditorView editor;

    public Pair<StickerView,StickerModel> redoSticker;

    public Pair<StickerView,StickerModel> undoSticker;

    public StickerPairToggle(PuzzleEditorView editorView) {
        Intrinsics.checkNotNullParameter(editorView, "editorView");
        this.editor = editorView;
    }

    @Override
    public void redo() {
        // Reading the field once into a local means the null check and the three calls all use the
        // same pair, even if the field is reassigned meanwhile.
        Pair<StickerView,StickerModel> pair = this.redoSticker;
        if (pair != null) {
            pair.getFirst().attachTo(this.editor, pair.getSecond());
            this.editor.clearSelection();
            this.editor.setSelectedView(pair.getFirst());
        }
    }

    @Override
    public void undo() {
        Pair<StickerView,StickerModel> pair = this.undoSticker;
        if (pair != null) {
            pair.getFirst().attachTo(this.editor, pair.getSecond());
            this.editor.clearSelection();
            this.editor.setSelectedView(pair.getFirst());
        }
    }

    /**
     * Replaces any earlier pair; redo replays only the latest one.
     */
    public final void setRedoSticker(StickerView stickerView, StickerModel model) {
        Intrinsics.checkNotNullParameter(stickerView, "stickerView");
        Intrinsics.checkNotNullParameter(model, "model");
        this.redoSticker = new Pair<>(stickerView, model);
    }

    public final void setUndoSticker(StickerView stickerView, StickerModel model) {
        Intrinsics.checkNotNullParameter(stickerView, "stickerView");
        Intrinsics.checkNotNullParameter(model, "model");
        this.undoSticker = new Pair<>(stickerView, model);
    }
}
