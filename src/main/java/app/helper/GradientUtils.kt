/*
 * Builds a new filled rectangle on each call, with every corner using the given radius in pixels.
 * The caller owns the drawable.
 */
package app.helper

import android.graphics.drawable.GradientDrawable

object GradientUtils {

    /** A rectangle of one colour with rounded corners. */
    fun createRoundedDrawable(color: Int, radius: Float): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadius = radius
        }
    }
}
