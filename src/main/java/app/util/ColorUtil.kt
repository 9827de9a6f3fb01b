/*
 * Looks up resource colours and drawables through ContextCompat, and darkens or lightens a hex
 * colour.
 */
package app.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object ColorUtil {

    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /**
     * The !! throws NullPointerException when the resource gives no drawable.
     */
    fun getDrawable(context: Context, drawableRes: Int): Drawable =
        ContextCompat.getDrawable(context, drawableRes)!!

    /** The colour "#RRGGBB" with each channel made darker by amount (lighter when negative). */
    fun adjustColor(color: String, amount: Int): Int {
        val value = Color.parseColor(color)
        // Each channel is clamped: with amount 40, red 30 gives 0; with amount -40, red 230 gives
        // 255.
        fun channel(c: Int) = (c - amount).coerceIn(0, 255)
        return Color.argb(Color.alpha(value), channel(Color.red(value)), channel(Color.green(value)), channel(Color.blue(value)))
    }
}
