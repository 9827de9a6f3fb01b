package app.sticker;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import d9.l_2;

import app.canvas.StickerModel;

import puzzle.widget.StickerView;

import r8.i_2;

import app.edit.EditAction;

/**
 * This mirrors StickerToggle. Redo removes hiddenSticker's view, and undo re-attaches and selects
 * shownSticker. Each step does nothing while its field is still null.
 */
public final class StickerReverseToggle implements EditAction {

    public final PuzzleEditorView editor;

    public i_2<StickerView,StickerModel> hiddenSticker;

    public i_2<StickerView,StickerModel> shownSticker;

    public StickerReverseToggle(PuzzleEditorView editorView) {
        l_2.f(editorView, "editorView");
        this.editor = editorView;
    }

    @Override
    public void redo() {
        i_2<StickerView,StickerModel> pair = this.hiddenSticker;
        if (pair != null) {
            this.editor.removeView(pair.c());
        }
    }

    @Override
    public void undo() {
        i_2<StickerView,StickerModel> pair = this.shownSticker;
        if (pair != null) {
            pair.c().attachTo(this.editor, pair.d());
            // Clearing first drops the previous selection before the restored sticker is selected.
            this.editor.clearSelection();
            this.editor.setSelectedView(pair.c());
        }
    }

    /**
     * The model may be left null because redo only uses the view.
     */
    public final void setHiddenSticker(StickerView stickerView, StickerModel stickerModel) {
        l_2.f(stickerView, "stickerView");
        this.hiddenSticker = new i_2<>(stickerView, stickerModel);
    }

    public static /* synthetic */ void setHiddenSticker$default(StickerReverseToggle stickerReverseToggle, StickerView stickerView, StickerModel stickerModel, int i, Object obj) {
        // Bit 2 of the mask marks the model argument as omitted.
        if ((i & 2) != 0) {
            stickerModel = null;
        }
        stickerReverseToggle.setHiddenSticker(stickerView, stickerModel);
    }

    public final void setShownSticker(StickerView stickerView, StickerModel model) {
        l_2.f(stickerView, "stickerView");
        l_2.f(model, "model");
        this.shownSticker = new i_2<>(stickerView, model);
    }
}
