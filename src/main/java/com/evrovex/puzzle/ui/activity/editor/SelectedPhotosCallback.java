package com.evrovex.puzzle.ui.activity.editor;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView;

import helper.PhotoPicker;
import app.attrs.ViewIds;
import media.MediaItem;

/**
 * Result handler for the single-photo replace pick. A null item list leaves the canvas unchanged;
 * otherwise the items are copied into a list for replacePhotos.
 */
public final class SelectedPhotosCallback extends Lambda<Unit> implements Function1<PhotoPicker.Result, Unit> {

    public final PuzzleEditorActivity activity;

    public SelectedPhotosCallback(PuzzleEditorActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(PhotoPicker.Result result) {
        ArrayList<MediaItem> source = result.getItems();
        if (source != null) {
            PuzzleEditorView puzzleEditor = (PuzzleEditorView) activity.findCachedViewById(ViewIds.puzzleEditor);
            puzzleEditor.replacePhotos(CollectionsKt.toList(source));
        }

        return Unit.INSTANCE;
    }

}
