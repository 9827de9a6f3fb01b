/*
 * Nests the four button actions of a selected element's frame in an otherwise empty holder class.
 */
package frame;

/**
 * The frame drawn around a selected canvas element; its buttons each carry a StickerAction.
 */
public final class FrameView {

    public enum StickerAction {
        DELETE,
        COPY,
        EDIT,
        SCALE_AND_ROTATION
    }
}
