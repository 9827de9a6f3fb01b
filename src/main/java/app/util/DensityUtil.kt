/*
 * Converts dp and sp sizes to pixels with the system display metrics, so no Context is needed.
 */
package app.util

import android.content.res.Resources
import android.util.TypedValue

/**
 * dp and sp to pixels on the device's display.
 */
object DensityUtil {

    /** Whole pixels for a dp size, rounded to nearest. */
    fun dp(value: Int): Int {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.625 is 26.25, which
        // gives 26.
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), Resources.getSystem().displayMetrics) + 0.5f).toInt()
    }

    fun dp(value: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().displayMetrics)
    }

    fun sp(value: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Resources.getSystem().displayMetrics)
    }
}
