/*
 * Shows a single horizontal row of backgrounds, lets one be picked and downloaded through the
 * presenter, and forwards picks to the parent fragment. newInstance stores whether a custom entry
 * is supported, and initParams copies that into the view model after attaching the presenter. The
 * adapter is lazily built from the view model's list and statusView is lateinit, so initParams and
 * initListeners must both run before initData or any state callback. The loading and state
 * callbacks update a progress dialog and a status view bound to the list.
 */
package app.fragment

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BackgroundAdapter
import app.base.BaseFragment
import app.dialog.ProgressDialog
import app.fragment.viewmodel.TextureListPresenter
import app.helper.DialogFactory
import app.util.DensityUtil
import app.widget.StatusView
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.kuxin.puzzle.R
import kotlinx.android.synthetic.main.fragment_texture_list.*
import model.BackgroundItem
import pelravex.BackgroundViewModel
import view.TextureListView

class TextureListFragment : BaseFragment(), TextureListView {

    companion object Factory {

        fun newInstance(isSupportCustom: Boolean): TextureListFragment {
            val fragment = TextureListFragment()
            val bundle = Bundle()
            bundle.putBoolean("KEY_IS_SUPPORT_CUSTOM", isSupportCustom)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val presenter by lazy {
        TextureListPresenter(this)
    }

    /**
     * Holds the dialog from showLoading so hideLoading can dismiss it; it is null until a dialog
     * is first shown, and each showLoading call replaces it.
     */
    private var loadingDialog: ProgressDialog? = null

    private lateinit var statusView: StatusView

    private lateinit var viewModel: BackgroundViewModel

    private val adapter by lazy {
        BackgroundAdapter(viewModel.backgroundList)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_texture_list
    }

    override fun showLoading(message: String) {
        loadingDialog = DialogFactory.createLoadingDialog(requireContext(), message)
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun showLoadingState() {
        statusView.showLoading()
    }

    override fun showContentState() {
        statusView.showContent()
    }

    override fun showEmptyState() {
        statusView.showEmpty()
    }

    override fun showErrorState(e: Exception) {
        statusView.showError()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        viewModel.backgroundLiveData.observe(this) {
            adapter.notifyDataSetChanged()
        }

        adapter.setOnItemClickListener { adapter, _, position ->
            val item = viewModel.backgroundList[position]
            // Type 1 entries are backgrounds to select and download; any other type signals the
            // custom option to the parent without changing the selection.
            if (item.itemType == 1) {
                (adapter as BackgroundAdapter).setSelectedPosition(position)
                presenter.downloadBackground(item)
            } else {
                (parentFragment as? EventListener)?.onCustomSelected()
            }
        }

        // Starts the background load; the observer above redraws the list when backgroundLiveData
        // changes.
        presenter.getBackgroundList()
    }

    override fun initParams() {
        presenter.attach(this)
        viewModel = presenter.getViewModel()

        viewModel.supportCustom =
            arguments?.getBoolean("KEY_IS_SUPPORT_CUSTOM") ?: false
    }

    override fun initListeners() {
        initStatusView()
        setupRecyclerView()
    }


    fun clearSelection() {
        if (isAdded) adapter.setSelectedPosition(-1)
    }


    override fun onMessage(message: String) {

    }

    /**
     * Forwards the chosen background to the parent; ignored when the parent isn't an
     * EventListener.
     */
    override fun onBackgroundSelected(background: BackgroundItem) {
        (parentFragment as? EventListener)?.onBackgroundSelected(background)
    }

    private fun initStatusView() {
        // Binds the status view to the list by its id, so the show*State methods work only after
        // this runs.
        statusView = StatusView.bind(this, R.id.rvTextureList)
    }

    private fun setupRecyclerView() {
        (rvTextureList.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        // One span in horizontal orientation gives a single scrolling row.
        rvTextureList.layoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
        // Sets 17dp between items, plus 23dp before the first item and after the last.
        rvTextureList.addItemDecoration(
            SpacingItemDecoration(
                Spacing(
                    DensityUtil.dp(17), edges = Rect(
                        DensityUtil.dp(23), DensityUtil.dp(0), DensityUtil.dp(23), DensityUtil.dp(0)
                    )
                )
            )
        )
        rvTextureList.adapter = adapter
    }
}
