/*
 * Edit action that runs the other way from StickerToggle: redo removes a sticker view from the
 * PuzzleEditorView, and undo attaches one and selects it. hiddenSticker feeds redo and
 * shownSticker feeds undo, and an unset pair makes that direction a no-op. The two pairs may hold
 * different views, so undo restores shownSticker's view, not necessarily the one redo removed.
 */
package app.sticker;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import kotlin.jvm.internal.Intrinsics;

import app.canvas.StickerModel;

import puzzle.widget.StickerView;

import kotlin.Pair;

import app.edit.EditAction;

public final class StickerReverseToggle implements EditAction {

    public final PuzzleEditorView editor;

    public Pair<StickerView,StickerModel> hiddenSticker;

    public Pair<StickerView,StickerModel> shownSticker;

    public StickerReverseToggle(PuzzleEditorView editorView) {
        Intrinsics.checkNotNullParameter(editorView, "editorView");
        this.editor = editorView;
    }

    @Override
    public void redo() {
        Pair<StickerView,StickerModel> pair = this.hiddenSticker;
        if (pair != null) {
            // Removal uses only the view; the stored model is never read here.
            this.editor.removeView(pair.getFirst());
        }
    }

    @Override
    public void undo() {
        Pair<StickerView,StickerModel> pair = this.shownSticker;
        if (pair != null) {
            pair.getFirst().attachTo(this.editor, pair.getSecond());
            this.editor.clearSelection();
            this.editor.setSelectedView(pair.getFirst());
        }
    }

    /**
     * The model may be null here, unlike in setShownSticker, because only redo reads this pair and
     * it never passes the model on.
     */
    public final void setHiddenSticker(StickerView stickerView, StickerModel stickerModel) {
        Intrinsics.checkNotNullParameter(stickerView, "stickerView");
        this.hiddenSticker = new Pair<>(stickerView, stickerModel);
    }

    public final void setShownSticker(StickerView stickerView, StickerModel model) {
        Intrinsics.checkNotNullParameter(stickerView, "stickerView");
        Intrinsics.checkNotNullParameter(model, "model");
        this.shownSticker = new Pair<>(stickerView, model);
    }
}
