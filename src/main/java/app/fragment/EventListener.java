/*
 * All three callbacks are empty defaults. A panel implements only the ones it handles, and the
 * lists can call any of them without checking.
 */
package app.fragment;

import model.BackgroundItem;
import model.ColorItem;

/**
 * What the colour and texture lists tell the panel that holds them. A holder overrides what it
 * hears.
 */
public interface EventListener {

    default void onColorSelected(ColorItem color) {
    }

    /** The custom-background entry was tapped. */
    default void onCustomSelected() {
    }

    /** A texture was picked and its image is on disk. */
    default void onBackgroundSelected(BackgroundItem background) {
    }
}
