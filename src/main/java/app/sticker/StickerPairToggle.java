package app.sticker;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import d9.l_2;

import app.canvas.StickerModel;

import puzzle.widget.StickerView;

import r8.i_2;

import app.edit.EditAction;

/**
 * Both directions attach and select a sticker, and neither removes one. Redo shows firstSticker
 * and undo shows secondSticker, and nothing here takes the other view away. Both setters require a
 * model because attachTo receives it.
 */
public final class StickerPairToggle implements EditAction {

    public final PuzzleEditorView editor;

    public i_2<StickerView,StickerModel> firstSticker;

    public i_2<StickerView,StickerModel> secondSticker;

    public StickerPairToggle(PuzzleEditorView editorView) {
        l_2.f(editorView, "editorView");
        this.editor = editorView;
    }

    @Override
    public void redo() {
        i_2<StickerView,StickerModel> pair = this.firstSticker;
        if (pair != null) {
            pair.c().attachTo(this.editor, pair.d());
            // This uses the same clear-then-select order as the other toggles.
            this.editor.clearSelection();
            this.editor.setSelectedView(pair.c());
        }
    }

    @Override
    public void undo() {
        i_2<StickerView,StickerModel> pair = this.secondSticker;
        if (pair != null) {
            pair.c().attachTo(this.editor, pair.d());
            this.editor.clearSelection();
            this.editor.setSelectedView(pair.c());
        }
    }

    public final void setFirstSticker(StickerView stickerView, StickerModel model) {
        l_2.f(stickerView, "stickerView");
        l_2.f(model, "model");
        this.firstSticker = new i_2<>(stickerView, model);
    }

    public final void setSecondSticker(StickerView stickerView, StickerModel model) {
        l_2.f(stickerView, "stickerView");
        l_2.f(model, "model");
        this.secondSticker = new i_2<>(stickerView, model);
    }
}
