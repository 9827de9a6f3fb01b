/*
 * Shows the palette from ResRepository in an eight-column grid and reports the tapped colour to
 * the CustomTextSheet that hosts the tab. initData refills, in place, the same colors list the
 * adapter was built with and then notifies the adapter. The click listener and selectColor both
 * look positions up in that list.
 */
package colorpicker

import android.annotation.SuppressLint
import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ColorAdapter
import app.base.BaseFragment
import app.customtext.CustomTextSheet
import app.repository.ResRepository
import com.kuxin.puzzle.R
import model.ColorItem

/**
 * The colour tab of the text sheet: the palette as a grid. A tapped colour is marked and handed to
 * the CustomTextSheet hosting the tab.
 */
class ColorBottomSheetFragment : BaseFragment() {

    companion object {
        fun newInstance() = ColorBottomSheetFragment()
    }

    private val repository by lazy { ResRepository() }
    private val colors: MutableList<ColorItem> = ArrayList()
    private val adapter by lazy { ColorAdapter(R.layout.rv_item_color, colors) }

    override fun getLayoutId() = R.layout.fragment_color_bottom_sheet

    override fun initListeners() {
        val rvColors = requireView().findViewById<RecyclerView>(R.id.rvColors)!!
        rvColors.layoutManager = GridLayoutManager(context, 8)
        rvColors.adapter = adapter
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // Clearing first means a second initData replaces the palette instead of appending it
        // twice.
        colors.clear()
        colors.addAll(repository.getColorPalette())
        adapter.notifyDataSetChanged()
        // colors[position] is read at tap time, so positions match only while the list stays as
        // loaded. A parent that is not a CustomTextSheet gets no report, but the tapped colour is
        // still marked.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelectedPosition(position)
            (parentFragment as? CustomTextSheet)?.notifyColorSelected(colors[position])
        }
    }

    /**
     * Marks the first palette colour equal to color; none when the palette lacks it. Does nothing
     * before the tab's view exists.
     */
    fun selectColor(color: Int) {
        if (!isAdded) return
        // indexOfFirst gives -1 when nothing matches, and that -1 is what gets passed on.
        // Color.parseColor("#FF0000") is 0xFFFF0000, so an int without full alpha never matches. A
        // palette string that parseColor cannot read throws here.
        adapter.setSelectedPosition(colors.indexOfFirst { Color.parseColor(it.color) == color })
    }
}
