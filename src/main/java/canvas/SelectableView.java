package canvas;

/**
 * An element that can be moved around the canvas while it is being edited.
 */
public interface SelectableView extends EditableView {

    /** Moves the element by dx, dy pixels. */
    void moveBy(float dx, float dy);

    /** The finger that moved the element was lifted. */
    void onTouchReleased();
}
