/*
 * Hosts a horizontal, tab-indexed list of filters inside a fragment. initViews loads the tags and
 * each tag's filters through the repository and hands them to FilterViewModel, whose LiveData
 * observers in initData rebuild the tab strip and refresh the adapter. Taps on a filter download
 * it through the presenter, and the result goes to a Callback found on the parent fragment or
 * activity. Tab taps scroll the list to that tag's section, and when the list stops scrolling the
 * tab follows the first visible item. The ignoreScroll flag stops these two paths from feeding
 * back into each other.
 */
package filter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FilterAdapter
import app.base.BaseFragment
import app.fragment.viewmodel.FilterPresenter
import app.helper.DialogFactory
import app.repository.ResRepository
import app.util.ColorUtil
import app.util.DensityUtil
import app.util.ErrorLogger
import contract.FilterView
import com.angcyo.tablayout.DslTabLayout
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.kuxin.puzzle.R
import app.dialog.ProgressDialog
import com.chad.library.adapter.base.entity.MultiItemEntity
import kotlinx.android.synthetic.main.fragment_filter.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import model.Filter
import model.TagItem
import pelravex.FilterViewModel

class FilterFragment : BaseFragment(), FilterView {

    /**
     * Replaced on every showLoading call, so hideLoading dismisses only the most recent dialog.
     */
    private var dialog: ProgressDialog? = null


    /**
     * Set just before a scroll started by a tab tap. The next idle scroll state clears it instead
     * of recomputing the tab, so the tab the user tapped stays selected.
     */
    var ignoreScroll = false

    private val presenter: FilterPresenter by lazy {  FilterPresenter(this) }
    private val repository: ResRepository by lazy { ResRepository() }

    private lateinit var viewModel: FilterViewModel

    /**
     * The lazy init reads viewModel.filterList, so viewModel must be assigned in onViewCreated
     * before anything first touches adapter.
     */
    private val adapter: FilterAdapter by lazy {
        FilterAdapter(
            viewModel.filterList
        )
    }

    /**
     * One scroller is reused for every programmatic scroll; each caller sets targetPosition before
     * starting it.
     */
    private val smoothScroller: FilterSmoothScroller by lazy { FilterSmoothScroller(requireContext()) }


    override fun getLayoutId(): Int = R.layout.fragment_filter

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        viewModel.filterLiveData.observe(this) {
            adapter.notifyDataSetChanged()
            // Posted so the scroll runs after the list has laid out the items from
            // notifyDataSetChanged.
            rvFilters.post {
                if (!viewModel.defaultFilterId.isBlank()) {
                    scrollToFilter(viewModel.defaultFilterId)
                    downloadFilter(Filter().apply { id = viewModel.defaultFilterId })
                    // Cleared after the first use, so later emissions of filterLiveData do not
                    // scroll to or download the default filter again.
                    viewModel.defaultFilterId = ""
                }
            }
        }

        viewModel.tagLiveData.observe(this) {
            // Rebuilds every tab from scratch on each emission. Each tab is a FrameLayout with the
            // selection image as child 0 and the name as child 1, and configTabLayout depends on
            // that order.
            tlFilters.removeAllViews()
            for (i in 0 until viewModel.tagList.size) {
                val layout = FrameLayout(ctx)
                val layoutParams = DslTabLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // Only the first tab has no left margin and only the last has a right margin. With
                // three tags, for example: 0/0, 16dp/0, 16dp/16dp.
                layoutParams.leftMargin = if (i == 0) 0 else DensityUtil.dp(16)
                layoutParams.rightMargin =
                    if (i == viewModel.tagList.size - 1) DensityUtil.dp(16) else 0
                layout.layoutParams = layoutParams

                // 选中背景
                val imageView = ImageView(ctx)
                imageView.visibility = View.INVISIBLE
                imageView.setImageResource(R.drawable.ic_selected_bg)
                val bgParams = FrameLayout.LayoutParams(DensityUtil.dp(22), DensityUtil.dp(15))
                bgParams.gravity = Gravity.CENTER
                layout.addView(imageView, bgParams)

                // 标签名字
                val textView = TextView(ctx)
                textView.text = viewModel.tagList[i].name
                textView.gravity = Gravity.CENTER
                textView.textSize = 12f
                textView.setPadding(
                    DensityUtil.dp(6),
                    DensityUtil.dp(6),
                    DensityUtil.dp(6),
                    DensityUtil.dp(6)
                )
                textView.setTextColor(Color.parseColor("#989898"))
                val textParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                textParams.gravity = Gravity.CENTER
                layout.addView(textView, textParams)

                tlFilters.addView(layout)
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.isSelected(position)) {
                return@setOnItemClickListener
            }
            val item = viewModel.filterList[position]
            // only filter items can be selected
            if (item.itemType == 1) {
                return@setOnItemClickListener
            }
            adapter.setSelectedPosition(position)
            presenter.downloadFilter(item as Filter)
        }

        rvFilters.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (ignoreScroll) {
                        ignoreScroll = false
                    } else {
                        // Keeps the tab strip in step with whatever section the user scrolled to
                        // by hand.
                        tlFilters.setCurrentItem(computeSelectedIndex())
                    }
                }
            }

        })

        flDismiss.setOnClickListener {
            callback?.onConfirm()
        }

        flReset.setOnClickListener {
            callback?.onReset()
        }

        flClear.setOnClickListener {
            // -1 clears the selection in the adapter before the callback is told.
            adapter.setSelectedPosition(-1)
            callback?.onClear()
        }
    }

    override fun initViews() {
        // Tags are set before filters. When the filter observer runs its default-filter logic,
        // tagList is then already filled.
        lifecycleScope.launch {
            try {
                val (first, second) = getFilterAndTagList()
                viewModel.setTagList(first)
                viewModel.setFilterList(second)
            } catch (e: Exception) {
                // Cancellation is expected when the lifecycle scope ends, so only other failures
                // are logged.
                if (e !is CancellationException) ErrorLogger.log(e.message ?: "滤镜加载出错啦")
            }
        }
    }

    override fun showLoading(message: String) {
        dialog = DialogFactory.createLoadingDialog(requireContext(), message)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Arguments are copied into the new view model here. A missing dismiss flag reads as
        // false, and a missing filter id reads as "".
        viewModel = FilterViewModel()
        arguments?.let {
            viewModel.showDismissButton = it.getBoolean(ARG_SHOW_DISMISS_BUTTON)
            viewModel.defaultFilterId = it.getString(ARG_DEFAULT_SELECT_FILTER) ?: ""
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun initParams() {
        presenter.attach(this)
    }

    override fun initListeners() {
        configTabLayout()

        setupRecyclerView()

        updateDismissButton()
    }

    override fun onFilterDownloaded(filter: Filter) {
        callback?.onFilterChanged(filter)
    }

    override fun hideLoading() {
        dialog?.dismiss()
    }

    private fun setupRecyclerView() {
        rvFilters.setLayoutManager(
            LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL, false
            )
        )
        rvFilters.addItemDecoration(
            SpacingItemDecoration(
                Spacing(
                    horizontal = DensityUtil.dp(8),
                    edges = Rect(0, 0, DensityUtil.dp(8), 0)
                )
            )
        )
        rvFilters.setAdapter(adapter)
    }

    private fun updateDismissButton() {
        flDismiss.visibility = if (viewModel.showDismissButton) View.VISIBLE else View.GONE
    }

    private fun configTabLayout() {
        tlFilters.configTabLayoutConfig {
            // Uses the child order set when the tabs were built: the image at 0 and the text at 1.
            // Selected tabs show the image and bold text.
            onStyleItemView { itemView, _, selected ->
                val layout = itemView as FrameLayout
                val imageView = layout.getChildAt(0) as ImageView
                val textView = layout.getChildAt(1) as TextView

                if (selected) {
                    textView.setTextColor(
                        ColorUtil.getColor(
                            ctx,
                            R.color.textSelect
                        )
                    )
                    textView.paint.isFakeBoldText = true
                    imageView.visibility = View.VISIBLE
                } else {
                    textView.setTextColor(
                        ColorUtil.getColor(
                            ctx,
                            R.color.textUnSelect
                        )
                    )
                    textView.paint.isFakeBoldText = false
                    imageView.visibility = View.INVISIBLE
                }

            }

            onSelectItemView { _, index, fromUser, fromClick ->
                if (fromClick && fromUser) {
                    // 点击了滤镜标签，滚动到标签滤镜
                    ignoreScroll = true
                    scrollToPosition(index)
                }
                false
            }
        }
    }

    /**
     * Resolved once, on first use. The parent fragment wins over the activity, and when neither
     * implements Callback, every callback call does nothing.
     */
    private val callback: Callback? by lazy {
        if (parentFragment != null && parentFragment is Callback) {
            parentFragment as Callback
        } else if (activity != null && activity is Callback) {
            activity as Callback
        } else {
            null
        }
    }

    private fun scrollToPosition(position: Int) {
        // Tag 0 has no header item in filterList (see getFilterAndTagList), so its section starts
        // at position 0. Other tags scroll to their TagItem header. If no header matches,
        // indexOfFirst gives -1.
        if (position != 0) {
            val tag: String = viewModel.tagList[position].id
            val index = viewModel.filterList.indexOfFirst {
                (it is TagItem && it.id == tag)
            }
            smoothScroller.targetPosition = index
        } else {
            smoothScroller.targetPosition = 0
        }
        rvFilters.layoutManager!!.startSmoothScroll(smoothScroller)
    }

    fun scrollToFilter(filterId: String) {
        // Scans the whole list, so if the id appears more than once, the last match is chosen.
        // With no match, -1 clears the selection and no scroll starts.
        var index = -1

        for (i in viewModel.filterList.indices) {
            val item = viewModel.filterList[i]
            if (item is Filter && item.id == filterId) {
                index = i
            }
        }
        adapter.setSelectedPosition(index)
        if (index >= 0) {
            smoothScroller.targetPosition = index
            rvFilters.layoutManager!!.startSmoothScroll(smoothScroller)
        }
    }

    /** Downloads the filter when it is missing, then hands it on, as a tap on it does. */
    fun downloadFilter(filter: Filter) {
        presenter.downloadFilter(filter)
    }

    /**
     * Maps the first visible item back to a tab index. A header uses its own id and a filter uses
     * its tagId. Position 0 always maps to tab 0, and an unknown tag gives -1.
     */
    private fun computeSelectedIndex(): Int {
        val firstPos =
            (rvFilters.layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
        if (firstPos != 0) {
            val item = viewModel.filterList[firstPos]
            var tag: String = if (item is TagItem) item.id else (item as Filter).tagId
            for (i in 0 until viewModel.tagList.size) {
                if (viewModel.tagList[i].id == tag) {
                    return i
                }
            }
            return -1
        } else {
            return 0
        }
    }

    /**
     * Flattens the tags into one list: the filters of the first tag come first with no header, and
     * every later tag adds its header followed by its filters. For example, tags A and B with
     * filters a1, a2 and b1 give [a1, a2, B, b1], so tab 1 scrolls to index 2.
     */
    private suspend fun getFilterAndTagList(): Pair<List<TagItem>, List<MultiItemEntity>> {
        val result = ArrayList<MultiItemEntity>()
        val tagList = repository.getFilterTagList()
        for (i in tagList.indices) {
            val item = tagList[i]
            if (i != 0) {
                result.add(item)
            }
            result.addAll(repository.getFilterList(item.id));
        }
        return Pair(tagList, result)
    }


    /**
     * Without setDefaultFilter, defaultFilterId stays "" and nothing is preselected. Without
     * setShowDismissButton, the dismiss button is hidden.
     */
    class Builder {
        val args = Bundle()

        fun setDefaultFilter(filterId: String) = apply {
            args.putString(ARG_DEFAULT_SELECT_FILTER, filterId)
        }

        fun setShowDismissButton() = apply {
            args.putBoolean(ARG_SHOW_DISMISS_BUTTON, true)
        }

        /**
         * The fragment reads args in onViewCreated, so the builder's values take effect once the
         * view is created.
         */
        fun build() = FilterFragment().apply {
            arguments = args
        }
    }

    /**
     * The host must implement this for the fragment's buttons and downloads to have any effect.
     */
    internal interface Callback {
        fun onFilterChanged(filter: Filter)

        fun onConfirm()

        fun onReset()

        fun onClear()
    }

    companion object {
        /**
         * These keys are shared between Builder, which writes them, and onViewCreated, which reads
         * them back.
         */
        private const val ARG_SHOW_DISMISS_BUTTON = "ARG_SHOW_DISMISS_BUTTON"
        private const val ARG_DEFAULT_SELECT_FILTER = "ARG_DEFAULT_SELECT_FILTER"
    }
}
