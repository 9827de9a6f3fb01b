/*
 * Shows a horizontally scrolling, two-row grid of colors from a view model, and reports a tapped
 * color to the parent fragment. initParams attaches the holder and fetches the view model. The
 * lazily built adapter reads that view model, so initParams must run before initListeners or
 * initData touch the adapter. initData observes colorLiveData to redraw the grid, wires up
 * selection, then asks the holder to refresh.
 */
package app.fragment

import android.annotation.SuppressLint
import android.graphics.Rect
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ColorAdapter
import app.base.BaseFragment
import app.fragment.viewmodel.FragmentViewModelHolder
import mvp.BaseView
import app.util.DensityUtil
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.kuxin.puzzle.R
import kotlinx.android.synthetic.main.fragment_color_list.*
import pelravex.ColorListViewModel

class ColorListFragment : BaseFragment(), BaseView {
    companion object Factory {
        fun newInstance(): ColorListFragment {
            val fragment = ColorListFragment()
            return fragment
        }
    }

    private val presenter by lazy {
        FragmentViewModelHolder(this)
    }

    private lateinit var viewModel: ColorListViewModel

    private val adapter by lazy {
        // Captures the colorList object once, so updates show only if that same list is changed in
        // place rather than replaced.
        ColorAdapter(R.layout.rv_item_color, viewModel.colorList)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_color_list
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        viewModel.colorLiveData.observe(this) {
            adapter.notifyDataSetChanged()
        }

        // Marks the tapped row selected and passes its color on; nothing is reported when the
        // parent isn't an EventListener.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelectedPosition(position)
            (parentFragment as? EventListener)?.onColorSelected(
                adapter.data[position]
            )
        }

        presenter.refresh()
    }

    override fun initParams() {
        super.initParams()
        presenter.attach(this)
        viewModel = presenter.getViewModel()
    }

    override fun initListeners() {
        super.initListeners()
        setupRecyclerView()
    }

    fun clearSelection() {
        // The isAdded check keeps a call on a detached fragment from building the adapter.
        if (isAdded) adapter.setSelectedPosition(-1)
    }

    private fun setupRecyclerView() {
        val spanCount = 2
        // With horizontal orientation the two spans become two rows.
        rvColorList.layoutManager = GridLayoutManager(context, spanCount, RecyclerView.HORIZONTAL, false)

        rvColorList.addItemDecoration(
            SpacingItemDecoration(
                Spacing(
                    DensityUtil.dp(10), DensityUtil.dp(10), Rect(
                        DensityUtil.dp(34), 0, DensityUtil.dp(34), DensityUtil.dp(0)
                    )
                )
            )
        )
        (rvColorList.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        rvColorList.adapter = adapter
    }
}
