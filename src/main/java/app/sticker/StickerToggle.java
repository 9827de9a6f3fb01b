package app.sticker;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import d9.l_2;

import app.canvas.StickerModel;

import puzzle.widget.StickerView;

import r8.i_2;

import app.edit.EditAction;

/**
 * Redo attaches and selects shownSticker, while undo only removes hiddenSticker's view, so the two
 * fields may hold different stickers. Each step does nothing while its field is still null.
 */
public final class StickerToggle implements EditAction {

    public final PuzzleEditorView editor;

    public i_2<StickerView,StickerModel> hiddenSticker;

    public i_2<StickerView,StickerModel> shownSticker;

    public StickerToggle(PuzzleEditorView editorView) {
        l_2.f(editorView, "editorView");
        this.editor = editorView;
    }

    @Override
    public void redo() {
        i_2<StickerView,StickerModel> pair = this.shownSticker;
        if (pair != null) {
            pair.c().attachTo(this.editor, pair.d());
            // Clearing first drops the previous selection before the re-attached sticker is
            // selected.
            this.editor.clearSelection();
            this.editor.setSelectedView(pair.c());
        }
    }

    @Override
    public void undo() {
        i_2<StickerView,StickerModel> pair = this.hiddenSticker;
        if (pair != null) {
            this.editor.removeView(pair.c());
        }
    }

    public static /* synthetic */ void setHiddenSticker$default(StickerToggle stickerToggle, StickerView stickerView, StickerModel stickerModel, int i, Object obj) {
        // Bit 2 of the mask marks the model argument as omitted.
        if ((i & 2) != 0) {
            stickerModel = null;
        }
        stickerToggle.setHiddenSticker(stickerView, stickerModel);
    }

    /**
     * The model is optional here because undo only uses the view.
     */
    public final void setHiddenSticker(StickerView stickerView, StickerModel stickerModel) {
        l_2.f(stickerView, "stickerView");
        this.hiddenSticker = new i_2<>(stickerView, stickerModel);
    }

    public final void setShownSticker(StickerView stickerView, StickerModel model) {
        l_2.f(stickerView, "stickerView");
        l_2.f(model, "model");
        this.shownSticker = new i_2<>(stickerView, model);
    }
}
