// Stand-in for DslTabLayout (com.angcyo.tablayout), a tab strip that no registry serves. Its children
// are the tabs, laid out in a row: tapping one selects it, setCurrentItem selects one from code, and
// the callbacks set with configTabLayoutConfig style each tab and hear of each selection.
package com.angcyo.tablayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * Extends LinearLayout here, so the tabs are a plain horizontal row; the library's DslTabLayout is
 * its own ViewGroup that measures and lays out its tabs and draws a tab indicator.
 */
class DslTabLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    class LayoutParams(width: Int, height: Int) : LinearLayout.LayoutParams(width, height)

    private val tabLayoutConfig = DslTabLayoutConfig()

    /** Index of the selected tab, -1 while there is none. */
    private var currentItem = -1

    init {
        orientation = HORIZONTAL
    }

    fun configTabLayoutConfig(config: DslTabLayoutConfig.() -> Unit) {
        tabLayoutConfig.config()
        styleItems()
    }

    /** Selects the tab at index (not by the user); an index out of range is ignored. */
    fun setCurrentItem(index: Int) {
        select(index, false)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { select(indexOfChild(it), true) }
        if (currentItem < 0) {
            select(0, false)
        } else {
            styleItems()
        }
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        if (currentItem >= childCount) {
            currentItem = -1
        }
    }

    /** A selection the onSelectItemView callback answers true to is refused. */
    private fun select(index: Int, fromUser: Boolean) {
        if (index < 0 || index >= childCount || index == currentItem) return
        if (tabLayoutConfig.selectItemView(getChildAt(index), index, true, fromUser)) return
        currentItem = index
        styleItems()
    }

    private fun styleItems() {
        for (i in 0 until childCount) {
            tabLayoutConfig.styleItemView(getChildAt(i), i, i == currentItem)
        }
    }
}

class DslTabLayoutConfig {
    internal var styleItemView: (itemView: View, index: Int, select: Boolean) -> Unit = { _, _, _ -> }
    internal var selectItemView: (itemView: View, index: Int, select: Boolean, fromUser: Boolean) -> Boolean =
        { _, _, _, _ -> false }

    /** Called for every tab whenever the selection or the tabs change. */
    fun onStyleItemView(action: (itemView: View, index: Int, select: Boolean) -> Unit) {
        styleItemView = action
    }

    /** Called for the tab about to be selected; returning true keeps the old selection. */
    fun onSelectItemView(action: (itemView: View, index: Int, select: Boolean, fromUser: Boolean) -> Boolean) {
        selectItemView = action
    }
}
