package puzzle.widget;

import canvas.EditableView;
import frame.FrameView;

/**
 * What the elements on a canvas tell the canvas: touches, drags, clicks and their corner buttons.
 * Every method does nothing unless the canvas overrides it.
 */
public interface BackgroundListener {

    /** A finger went down on the element, before it changes anything. */
    default void onTouchDown(EditableView view) {
    }

    /** A gesture on the element ended after it changed the element. */
    default void onTouchUp(EditableView view) {
    }

    /** The element was tapped. */
    default void onClick(EditableView view) {
    }

    /** The element was double-tapped. */
    default void onDoubleTap(EditableView view) {
    }

    /** A finger dragged across an element that is not being edited, by dx, dy pixels. */
    default void onDrag(EditableView view, float dx, float dy) {
    }

    /** A drag across the element began. */
    default void onWidgetDragStart(EditableView view) {
    }

    /** A drag that began on one part of the element ended on another, and the two swapped contents. */
    default void onWidgetSwap(EditableView startView, EditableView endView) {
    }

    /** The drag reported through onDrag ended. */
    default void onDragEnd(EditableView view) {
    }

    /** The element being edited moved itself. */
    default void onMoved(EditableView view) {
    }

    /** The element joined the window. */
    default void onAttached(EditableView view) {
    }

    /** A corner button of the element was clicked. */
    default void onAction(EditableView view, FrameView.StickerAction action) {
    }
}
