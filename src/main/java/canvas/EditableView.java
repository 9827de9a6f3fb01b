/*
 * Declares what a canvas element must offer, with defaults for the rest: an element is interactive
 * and shows no editing frame unless it overrides them. deselect goes through setEditable(false),
 * so overriding setEditable alone also changes deselection.
 */
package canvas;

import app.widget.WidgetData;
import puzzle.widget.BackgroundListener;

/**
 * An element on the canvas: it holds a model, can be switched into editing, and reports its
 * gestures to a listener.
 */
public interface EditableView {

    /** A copy of the element's model. */
    WidgetData getWidgetData();

    /** Whether the finished work lets the user touch this element. */
    default boolean getInteractiveState() {
        return true;
    }

    /**
     * Ignored by default, so getInteractiveState keeps returning true unless both methods are
     * overridden.
     */
    default void setInteractiveState(boolean interactive) {
    }

    /** Shows or hides the element's editing frame. */
    default void setEditable(boolean editable) {
    }

    /** Takes the element out of editing. */
    default void deselect() {
        setEditable(false);
    }

    void setListener(BackgroundListener listener);

    /** Lays out and draws the element again from its model. */
    default void refresh() {
    }

    /** Keeps the element's current box on screen in its model. */
    void saveViewRect();
}
