/*
 * Inflates the toolbar layout into itself, keeps the four buttons, and sends every tap through one
 * listener together with the button's index. The indexes come from the order of the buttons array
 * in the constructor, so reordering that array changes what each index means to the listener. Undo
 * and redo start disabled and dimmed until setUndoRedoEnabled is called.
 */
package com.evrovex.puzzle.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kuxin.puzzle.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The editor's top bar: back, undo, redo and the save button. A tap tells the listener the
 * button's position: 0 back, 1 undo, 2 redo, 3 save.
 */
public final class EditPanelToolbar extends FrameLayout {
    public final View backButton;
    public final View undoButton;
    public final View redoButton;
    public final TextView saveButton;
    /**
     * Read at tap time, so a listener set or replaced after construction takes effect at once.
     * While it is null, taps do nothing.
     */
    public Function2<View, Integer, Unit> eventListener;

    public EditPanelToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View layout = LayoutInflater.from(context).inflate(R.layout.widget_edit_panel_toolbar, this, true);
        this.backButton = layout.findViewById(R.id.ivToolbarBack);
        this.undoButton = layout.findViewById(R.id.ivToolbarUndo);
        this.redoButton = layout.findViewById(R.id.ivToolbarRedo);
        this.saveButton = layout.findViewById(R.id.tvToolbarSave);
        View[] buttons = {backButton, undoButton, redoButton, saveButton};
        for (int i = 0; i < buttons.length; i++) {
            // Each button's lambda captures its own position from this final copy of i.
            final int position = i;
            buttons[i].setOnClickListener(view -> {
                if (eventListener != null) {
                    eventListener.invoke(view, position);
                }
            });
        }
        // Both start off, so a new toolbar shows no history to undo or redo.
        setUndoRedoEnabled(false, false);
    }

    public final void setOnEventListener(Function2<View, Integer, Unit> listener) {
        this.eventListener = listener;
    }

    public final void setUndoRedoEnabled(boolean canUndo, boolean canRedo) {
        undoButton.setEnabled(canUndo);
        // A disabled button both refuses taps and is drawn dimmed: canUndo false gives alpha 0.3,
        // true gives 1.
        undoButton.setAlpha(canUndo ? 1f : 0.3f);
        redoButton.setEnabled(canRedo);
        redoButton.setAlpha(canRedo ? 1f : 0.3f);
    }

    /**
     * Changes only the save button's label; its index and the listener stay the same.
     */
    public final void setButtonText(String text) {
        saveButton.setText(text);
    }
}
