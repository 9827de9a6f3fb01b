/*
 * Immutable holder for one picked file's path, as PhotoPicker builds it.
 */
package media;

/**
 * An image picked from the device's gallery.
 */
public final class MediaItem {
    /** The image file's path. */
    public final String path;

    public MediaItem(String path) {
        this.path = path;
    }
}
