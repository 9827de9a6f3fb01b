package filter

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Each FilterFragment reuses one instance for every smooth scroll it starts.
 */
class FilterLayoutManager(context: Context) :
    LinearSmoothScroller(context) {

    /**
     * Always -1.
     */
    override fun getHorizontalSnapPreference(): Int {
        return -1
    }
}
