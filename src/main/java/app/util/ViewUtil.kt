/*
 * Gives a view's box in parent coordinates after translation; rotation and scale are not applied.
 */
package app.util

import android.graphics.RectF
import android.view.View

object ViewUtil {

    /** The view's box in its parent's coordinates, moved by its translation. */
    fun getViewRect(view: View): RectF {
        return RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat()).apply {
            offset(view.translationX, view.translationY)
        }
    }
}
