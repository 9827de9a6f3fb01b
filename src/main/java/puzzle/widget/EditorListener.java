package puzzle.widget;

import canvas.EditableView;

/**
 * What a canvas tells the screen that holds it: selection, the element's menu requests, and
 * whether undo and redo are possible. Every method does nothing unless the screen overrides it.
 */
public interface EditorListener {

    /** An element was selected. */
    default void onViewSelected(EditableView view) {
    }

    /** The selection was dropped; view is the element that was selected, if any. */
    default void onSelectionCleared(EditableView view) {
    }

    /** The element was deleted through its corner button. */
    default void onViewRemoved(EditableView view) {
    }

    /** The element was double-tapped, to edit it. */
    default void onViewDoubleTapped(EditableView view) {
    }

    /** The element's photo is to be replaced by a picked one. */
    default void onReplacePhoto(EditableView view) {
    }

    /** A filter is to be chosen for the element. */
    default void onFilterRequested(EditableView view) {
    }

    /** The history changed: whether undo and redo are possible now. */
    default void onUndoStateChanged(boolean canUndo, boolean canRedo) {
    }
}
