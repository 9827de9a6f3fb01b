/*
 * Loads layout templates for a given photo count and publishes them through a LayoutViewModel
 * scoped to the host fragment, so observers of that ViewModel receive the list rather than the
 * view. Failures are only logged through the view, and no loading indicator is shown.
 */
package app.fragment.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.repository.ResRepository
import com.kuxin.puzzle.R
import ui.LayoutView
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import mvp.BasePresenter
import pelravex.LayoutViewModel
import app.util.ErrorMessageUtil

/**
 * 布局选择业务逻辑处理器
 * 继承 BasePresenter，封装布局相关的网络请求逻辑，
 * 支持 getView() 跳过空视图调用，与 Fragment 生命周期自动协调。
 *
 * @param fragment 宿主 Fragment，用于访问 lifecycleScope
 */
class LayoutPresenter
/**
 * 初始化 Presenter，传入宿主 Fragment。
 *
 * @param fragment 宿主 Fragment
 */
    (private val fragment: Fragment
) : BasePresenter<LayoutView>() {

    private val repository by lazy { ResRepository() }

    // Created on first access. ViewModelProvider(fragment) returns the same instance for this
    // fragment on later calls.
    val viewModel: LayoutViewModel by lazy {
        ViewModelProvider(fragment)[LayoutViewModel::class.java]
    }

    private val context by lazy { fragment.requireContext() }

    /**
     * 加载布局列表。
     */
    fun loadLayoutList(photoCount: Int) {
        fragment.lifecycleScope.launch {
            try {
                val list = repository.getLayoutTemplateList(photoCount)
                viewModel.setLayoutList(list)
            } catch (e: Exception) {
                // Cancellation from the lifecycleScope is not logged as a failure.
                if (e is CancellationException) return@launch
                view?.logError(
                    ErrorMessageUtil.buildMessage(
                        e, context.getString(R.string.layout_loading_failed)
                    )
                )
            }
        }
    }
}
