package com.evrovex.puzzle.ui.activity.editor;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import helper.PhotoPicker;
import app.attrs.ViewIds;
import media.MediaItem;

/**
 * Result handler for the single-photo replace pick. An empty pick leaves the canvas unchanged;
 * otherwise the picked photo replaces the selected one.
 */
public final class SelectedPhotosCallback extends Lambda<Unit> implements Function1<PhotoPicker.Result, Unit> {

    public final PuzzleEditorActivity activity;

    public SelectedPhotosCallback(PuzzleEditorActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(PhotoPicker.Result result) {
        ArrayList<MediaItem> items = result.getSelectedItems();
        if (!items.isEmpty()) {
            PuzzleEditorView puzzleEditor = (PuzzleEditorView) activity.findCachedViewById(ViewIds.puzzleEditor);
            puzzleEditor.replacePhoto(items.get(0));
        }

        return Unit.INSTANCE;
    }

}
