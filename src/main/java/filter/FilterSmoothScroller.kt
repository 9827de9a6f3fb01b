/*
 * Smoothly scrolls a horizontal list so that the target item ends aligned with the list's start
 * edge, whichever way the list moves.
 */
package filter

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Each FilterFragment reuses one instance for every smooth scroll it starts.
 */
class FilterSmoothScroller(context: Context) :
    LinearSmoothScroller(context) {

    /**
     * Always snaps the target to the start.
     */
    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
