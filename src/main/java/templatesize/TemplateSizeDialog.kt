/*
 * Lets the user pick a canvas size from a list made of the preset sizes, with the chosen default
 * placed first. Builder copies the default size and callback into a new fragment and adds it to a
 * container. initViews inflates one text item per size, and select marks the tapped item and
 * reports its size.
 */
package templatesize

import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.base.BaseFragment
import com.kuxin.puzzle.R
import kotlinx.android.synthetic.main.fragment_template_size.*

/**
 * The template maker's canvas-size panel: a row of preset sizes, the default one first; a tap
 * picks the size and tells the listener.
 */
class TemplateSizeDialog : BaseFragment() {

    // Set by Builder before the fragment is added; initViews reads it when it builds the list.
    private var defaultSize = Size(1242, 1656)
    private var onSizeSelected: ((Size) -> Unit)? = null

    class Builder {
        private var defaultSize = Size(1242, 1656)
        /**
         * The id of the view in the host layout that the panel is added into.
         */
        private var containerId = 0
        private var onSizeSelected: ((Size) -> Unit)? = null

        fun setDefaultSize(size: Size) = apply { defaultSize = size }

        fun setContainerId(containerId: Int) = apply { this.containerId = containerId }

        fun setOnSizeSelected(callback: (Size) -> Unit) = apply { onSizeSelected = callback }

        /** Adds the panel into the container and returns it. */
        fun show(fragmentManager: FragmentManager): TemplateSizeDialog {
            val fragment = TemplateSizeDialog()
            fragment.defaultSize = defaultSize
            fragment.onSizeSelected = onSizeSelected
            // The fields are set before commit, so initViews already sees them.
            fragmentManager.beginTransaction().add(containerId, fragment).commit()
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_template_size

    override fun initViews() {
        // A default equal to a preset is not listed twice. A default of 1080x1080 gives 1080x1080,
        // 1242x1656, 1080x1920, 1920x1080, while a size outside PRESETS adds a fifth entry.
        val sizes = listOf(defaultSize) + PRESETS.filter { it != defaultSize }
        // Clearing first keeps items from doubling if the views are built again.
        llTemplateSizes.removeAllViews()
        for (size in sizes) {
            // Inflated with the row as parent for its layout params but not attached, so the cast
            // targets the item itself before addView.
            val item = layoutInflater.inflate(R.layout.item_template_size, llTemplateSizes, false) as TextView
            item.text = getString(R.string.template_size_format, size.width, size.height)
            item.setOnClickListener { select(item, size) }
            llTemplateSizes.addView(item)
        }
    }

    private fun select(item: View, size: Size) {
        for (i in 0 until llTemplateSizes.childCount) {
            // Exactly the tapped child ends up selected, and no item is selected before the first
            // tap.
            llTemplateSizes.getChildAt(i).isSelected = llTemplateSizes.getChildAt(i) == item
        }
        // If no callback was set, the tap only changes the marking.
        onSizeSelected?.invoke(size)
    }

    companion object {
        private val PRESETS = listOf(Size(1242, 1656), Size(1080, 1080), Size(1080, 1920), Size(1920, 1080))
    }
}
