/*
 * Shows one brand's stickers in a five-column grid and passes a tapped sticker on once the
 * presenter has downloaded it. The BaseFragment hooks share state and must run in this order:
 * initParams wires the presenter and its view model, initListeners binds the status view and grid,
 * and initData observes the sticker data and starts loading. The presenter answers through the
 * StickerListView methods to switch between loading, empty, content and error states, to show a
 * progress dialog, and to deliver the sticker.
 */
package sticker

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.StickerAdapter
import app.base.BaseFragment
import app.dialog.ProgressDialog
import app.font.presenter.StickerListPresenter
import app.font.view.StickerListView
import app.font.viewmodel.StickerListViewModel
import app.helper.DialogFactory
import app.util.DensityUtil
import app.widget.StatusView
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.kuxin.puzzle.R
import model.StickerItem

/**
 * One page of the sticker sheet: the stickers of one brand. A tapped sticker is downloaded and
 * handed to the StickerSheetFragment hosting the page.
 */
class StickerListFragment : BaseFragment(), StickerListView {

    companion object {
        private const val ARG_BRAND_ID = "ARG_BRAND_ID"

        /**
         * The brand id travels in the arguments Bundle; initParams reads it back.
         */
        fun newInstance(brandId: String) = StickerListFragment().apply {
            arguments = Bundle().apply { putString(ARG_BRAND_ID, brandId) }
        }
    }

    private val presenter by lazy { StickerListPresenter(this) }
    private lateinit var viewModel: StickerListViewModel
    private lateinit var statusView: StatusView
    private var loadingDialog: ProgressDialog? = null

    /**
     * Reads viewModel.stickers, so it must not be touched before initParams assigns viewModel.
     */
    private val adapter by lazy { StickerAdapter(R.layout.rv_item_sticker, viewModel.stickers) }

    override fun getLayoutId() = R.layout.fragment_sticker_list

    override fun initParams() {
        presenter.attach(this)
        viewModel = presenter.viewModel
        // A missing brand id becomes an empty category id, not null.
        viewModel.categoryId = requireArguments().getString(ARG_BRAND_ID, "")
    }

    override fun initListeners() {
        // statusView must be bound here, because initData sets its reload listener and the
        // presenter's state calls use it.
        statusView = StatusView.bind(this, R.id.rvStickerList)
        val rvStickerList = requireView().findViewById<RecyclerView>(R.id.rvStickerList)!!
        rvStickerList.layoutManager = GridLayoutManager(context, 5)
        // Leaves 8dp gaps between cells, plus 12dp at the left, right and bottom edges and none at
        // the top.
        rvStickerList.addItemDecoration(
            SpacingItemDecoration(
                Spacing(DensityUtil.dp(8), DensityUtil.dp(8), Rect(DensityUtil.dp(12), 0, DensityUtil.dp(12), DensityUtil.dp(12)))
            )
        )
        rvStickerList.adapter = adapter
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // The adapter was built over viewModel.stickers, so any change to the observed data only
        // tells it to redraw the whole grid.
        viewModel.stickersData.observe(this) {
            adapter.notifyDataSetChanged()
        }
        // The position indexes adapter.data, the same list the grid shows.
        adapter.setOnItemClickListener { _, _, position ->
            presenter.downloadSticker(adapter.data[position])
        }
        // Reload repeats exactly the call made for the first load.
        statusView.setOnReloadListener { presenter.loadStickerList(0) }
        presenter.loadStickerList(0)
    }

    override fun showLoading() {
        statusView.showLoading()
    }

    override fun showEmpty() {
        statusView.showEmpty()
    }

    override fun showContent() {
        statusView.showContent()
    }

    override fun showError(error: Throwable) {
        statusView.showError()
    }

    override fun showLoadingDialog(msg: String) {
        // Each call keeps only the newest dialog, and hideLoading dismisses only that one.
        loadingDialog = DialogFactory.createLoadingDialog(requireContext(), msg)
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    /**
     * If the page sits under any other parent, the sticker is dropped without notice.
     */
    override fun showSticker(sticker: StickerItem) {
        (parentFragment as? StickerSheetFragment)?.onStickerSelected(sticker)
    }
}
