/*
 * Shares one loaded typeface across the app; it stays null until something sets it.
 */
package helper

import android.graphics.Typeface

/** Holds the typeface App loads from the Flutter asset bundle, so native text uses the same font. */
object FontHelper {
    var typeface: Typeface? = null
}
