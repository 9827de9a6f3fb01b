/*
 * Shows a panel of background textures and, optionally, colours, held in two child fragments with
 * a tab for each. The Builder copies its settings and callbacks into a new fragment before adding
 * it. initViews then adds the child lists in one transaction and wires the tabs and the close
 * button. Picks come back through the EventListener methods, which clear the other list's
 * selection so only one kind of background is marked, then pass the pick to the caller's callback.
 */
package background

import android.view.View
import androidx.fragment.app.FragmentManager
import app.base.BaseFragment
import app.fragment.ColorListFragment
import app.fragment.EventListener
import app.fragment.TextureListFragment
import com.kuxin.puzzle.R
import kotlinx.android.synthetic.main.fragment_background_picker.*
import model.BackgroundItem
import model.ColorItem

/**
 * The background panel: a texture list (with a custom-image entry when an image pick is set) and,
 * when enabled, a colour list, one shown at a time; the close button clears the background.
 */
class BackgroundPicker : BaseFragment(), EventListener {

    /**
     * Set only by the Builder before the fragment is added, and read by initViews, so they must be
     * in place by then. Unset callbacks stay null, and every use checks for null, so that action
     * then does nothing.
     */
    private var colorTabEnabled = false
    private var onColorSelected: ((ColorItem) -> Unit)? = null
    private var onTextureSelected: ((BackgroundItem) -> Unit)? = null
    private var onImagePick: (() -> Unit)? = null
    private var onClose: (() -> Unit)? = null

    private var textureFragment: TextureListFragment? = null
    private var colorFragment: ColorListFragment? = null

    class Builder {
        private var containerId = 0
        private var colorTabEnabled = false
        private var onColorSelected: ((ColorItem) -> Unit)? = null
        private var onTextureSelected: ((BackgroundItem) -> Unit)? = null
        private var onImagePick: (() -> Unit)? = null
        private var onClose: (() -> Unit)? = null

        fun setContainerId(containerId: Int) = apply { this.containerId = containerId }

        fun enableColorTab() = apply { colorTabEnabled = true }

        fun setOnColorSelected(callback: (ColorItem) -> Unit) = apply { onColorSelected = callback }

        fun setOnTextureSelected(callback: (BackgroundItem) -> Unit) = apply { onTextureSelected = callback }

        fun setOnImagePick(callback: () -> Unit) = apply { onImagePick = callback }

        fun setOnClose(callback: () -> Unit) = apply { onClose = callback }

        /** Adds the panel into the container and returns it. */
        fun show(fragmentManager: FragmentManager): BackgroundPicker {
            val fragment = BackgroundPicker()
            fragment.colorTabEnabled = colorTabEnabled
            fragment.onColorSelected = onColorSelected
            fragment.onTextureSelected = onTextureSelected
            fragment.onImagePick = onImagePick
            fragment.onClose = onClose
            fragmentManager.beginTransaction().add(containerId, fragment).commit()
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_background_picker

    override fun initViews() {
        // Passes whether an image pick is set, which decides whether the custom-image entry
        // appears.
        val textures = TextureListFragment.newInstance(onImagePick != null)
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.flTextureList, textures)
        textureFragment = textures
        if (colorTabEnabled) {
            val colors = ColorListFragment.newInstance()
            transaction.add(R.id.flColorList, colors)
            colorFragment = colors
        } else {
            // Without the colour tab, colorFragment stays null and the safe calls on it do
            // nothing.
            tvColorTab.visibility = View.GONE
        }
        transaction.commit()
        tvTextureTab.setOnClickListener { showTab(false) }
        tvColorTab.setOnClickListener { showTab(true) }
        ivBackgroundClose.setOnClickListener {
            // Both selections are cleared before onClose, so neither list shows a pick once the
            // background is cleared.
            textureFragment?.clearSelection()
            colorFragment?.clearSelection()
            onClose?.invoke()
        }
        // The panel opens on the texture tab.
        showTab(false)
    }

    private fun showTab(colors: Boolean) {
        flTextureList.visibility = if (colors) View.GONE else View.VISIBLE
        flColorList.visibility = if (colors) View.VISIBLE else View.GONE
        tvTextureTab.isSelected = !colors
        tvColorTab.isSelected = colors
    }

    override fun onColorSelected(color: ColorItem) {
        textureFragment?.clearSelection()
        onColorSelected?.invoke(color)
    }

    override fun onBackgroundSelected(background: BackgroundItem) {
        colorFragment?.clearSelection()
        onTextureSelected?.invoke(background)
    }

    override fun onCustomSelected() {
        onImagePick?.invoke()
    }
}
