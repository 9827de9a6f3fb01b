/*
 * Shows a horizontal list of templates for a photo count, tracks a single selected item on click,
 * and asks the presenter to download the selected template. initParams attaches the presenter and
 * takes its ViewModel, which the lazily built adapter and initData both read, so it must run
 * first. List updates arrive through LiveData and are diffed into the adapter, while loaded
 * templates and back presses go to a Callback on the parent fragment or activity.
 */
package filter

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TemplateAdapter
import app.base.BaseFragment
import app.canvas.TemplateInfo
import app.dialog.ProgressDialog
import app.helper.DialogFactory
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.kuxin.puzzle.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrovex.puzzle.helper.net.dto.TemplateListDto
import kotlinx.android.synthetic.main.fragment_template.*
import puzzle.presenter.TemplatePresenter
import pelravex.TemplateViewModel
import app.util.DensityUtil
import contract.TemplateListener

/**
 * 模板选择面板
 */
class TemplateFragment : BaseFragment(), TemplateListener {

    companion object {
        private const val ARG_PHOTO_COUNT = "ARG_PHOTO_COUNT"
    }

    /**
     * Collects arguments in a Bundle that build hands to a new fragment; setPhotoCount returns the
     * same Builder so calls can be chained.
     */
    class Builder {
        private val args = Bundle()

        fun setPhotoCount(photoCount: Int) = apply {
            args.putInt(ARG_PHOTO_COUNT, photoCount)
        }

        fun build() = TemplateFragment().apply {
            arguments = args
        }
    }

    interface Callback {
        fun onTemplateApplied(template: TemplateInfo)
        fun onBack()
    }

    lateinit var viewModel: TemplateViewModel
    private var loadingDialog: ProgressDialog? = null
    private val presenter: TemplatePresenter by lazy { TemplatePresenter(this) }
    /**
     * Snapshot of the last list received from LiveData, used only as the old side of the next
     * diff.
     */
    private val templates = arrayListOf<TemplateListDto.Template>()
    /**
     * Built on first use from viewModel.templateList, so viewModel must already be assigned; the
     * adapter shows that list, not the local templates copy.
     */
    private val adapter: TemplateAdapter by lazy {
        TemplateAdapter(R.layout.item_rv_template, viewModel.templateList)
    }
    /**
     * Resolved once on first use, preferring the parent fragment over the activity; when neither
     * implements Callback, events are dropped.
     */
    private val callback: Callback? by lazy {
        (parentFragment as? Callback) ?: (activity as? Callback)
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.fragment_template

    override fun onTemplateLoaded(templateModel: TemplateInfo) {
        callback?.onTemplateApplied(templateModel)
    }

    override fun showLoading(message: String) {
        loadingDialog = DialogFactory.createLoadingDialog(requireContext(), message)
    }

    override fun initData() {
        viewModel.templateLiveData.observe(this, ::onTemplatesChanged)
        /// 当条目被点击
        adapter.setOnItemClickListener(::onItemClick)
        /// 返回按钮点击
        backLayout.setOnClickListener(::onBackClick)
        presenter.loadTemplateList(viewModel.photoCount)
    }

    override fun initParams() {
        presenter.attach(this)
        viewModel = presenter.viewModel

        // With no arguments, photoCount keeps the ViewModel's value. A Bundle without the key gives
        // 0.
        arguments?.let {
            viewModel.photoCount = it.getInt(ARG_PHOTO_COUNT)
        }
    }

    override fun initListeners() {
        setupRecyclerView()
    }

    /**
     * 数据源发生变化
     */
    private fun onTemplatesChanged(newTemplates: List<TemplateListDto.Template>) {
        // Diffs against the previous snapshot, so templates must not be replaced before this line;
        // the replacement below then becomes the old side of the next diff.
        val diff = DiffUtil.calculateDiff(TemplateDiffCallback(templates, newTemplates))
        diff.dispatchUpdatesTo(adapter)

        templates.clear()
        templates.addAll(newTemplates)
    }

    /**
     * 当条目被点击
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only the first item with isSelected set counts as the current selection; -1 means none.
        val selectedPosition = viewModel.templateList.indexOfFirst { it.isSelected }
        if (selectedPosition == -1) {
            viewModel.templateList[position].isSelected = true
            adapter.notifyItemChanged(position)
            presenter.downloadTemplate(viewModel.templateList[position].templateId)
            return
        }

        // Tapping the already selected row does nothing, so no second download starts.
        if (selectedPosition == position) {
            return
        }

        // Moves the selection, e.g. from row 2 to row 5: row 2 is cleared, row 5 marked, row 5's
        // template requested, then both rows redrawn.
        viewModel.templateList[selectedPosition].isSelected = false
        viewModel.templateList[position].isSelected = true
        presenter.downloadTemplate(viewModel.templateList[position].templateId)
        adapter.notifyItemChanged(selectedPosition)
        adapter.notifyItemChanged(position)
    }

    /**
     * 当返回按钮被点击
     */
    private fun onBackClick(view: View) {
        callback?.onBack()
    }

    /**
     * 设置 Recycler View
     */
    private fun setupRecyclerView() {
        templateListView.let {
            val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            it.layoutManager = layoutManager

            // Gives 16dp between neighbouring items plus a 16dp trailing edge on the right only.
            val spacing = Spacing(
                    horizontal = DensityUtil.dp(16),
                    edges = Rect(0, 0, DensityUtil.dp(16), 0)
            )
            SpacingItemDecoration(spacing).let { decoration ->
                it.addItemDecoration(decoration)
            }
            it.adapter = adapter
        }
    }
}
