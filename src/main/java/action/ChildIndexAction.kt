/*
 * Stores a canvas child's index before and after a change as (view, index) pairs. Undo and redo
 * replay a pair by taking the child off the canvas and adding it back at the stored index. If a
 * setter was never called, the matching direction does nothing.
 */
package action

import android.view.View
import android.view.ViewGroup
import app.edit.EditAction

/**
 * A child of the canvas that changed its place among the children (its z-order), or left the
 * canvas (index -1). Undo puts it back at the previous index, redo at the current one.
 */
class ChildIndexAction(private val editorView: ViewGroup) : EditAction {

    private var previous: Pair<View, Int>? = null
    private var current: Pair<View, Int>? = null

    fun setPreviousIndex(child: View, index: Int) {
        previous = Pair(child, index)
    }

    fun setCurrentIndex(child: View, index: Int) {
        current = Pair(child, index)
    }

    override fun undo() {
        previous?.let { (child, index) -> moveTo(child, index) }
    }

    override fun redo() {
        current?.let { (child, index) -> moveTo(child, index) }
    }

    private fun moveTo(child: View, index: Int) {
        // Removing first keeps a child that is still on the canvas from being added twice, which
        // addView refuses for a view that already has a parent. For example, a child moved from
        // index 2 to 0 is removed on undo and re-added at 2.
        editorView.removeView(child)
        if (index >= 0) {
            editorView.addView(child, index)
        }
    }
}
