/*
 * Downloads single templates and loads template lists for the template screen, reporting to a
 * TemplateListener view and a fragment-scoped TemplateViewModel. Both methods run in the
 * fragment's lifecycleScope and treat cancellation as a silent exit.
 */
package puzzle.presenter

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.repository.ResRepository
import com.kuxin.puzzle.R
import contract.TemplateListener
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import mvp.BasePresenter
import pelravex.TemplateViewModel
import app.util.ErrorMessageUtil

/**
 * 模板业务处理器（getView 模式）。
 */
class TemplatePresenter(private val fragment: Fragment) : BasePresenter<TemplateListener>() {

    /**
     * Created eagerly at construction, unlike the lazy repository and context below.
     * loadTemplateList publishes its result here instead of calling the view.
     */
    val viewModel: TemplateViewModel =
        ViewModelProvider(fragment)[TemplateViewModel::class.java]

    private val repository by lazy { ResRepository() }
    private val context by lazy { fragment.requireContext() }

    /**
     * 下载模板资源。
     */
    fun downloadTemplate(id: String) {
        fragment.lifecycleScope.launch {
            try {
                view?.showLoading(context.getString(R.string.template_downloading))
                // The repository call both fetches and downloads the template. The view is
                // notified only after it returns, and then the loading indicator shown above is
                // hidden.
                val template = repository.getTemplateThenDownload(id)
                view?.onTemplateLoaded(template)
                view?.hideLoading()
            } catch (e: Exception) {
                if (e is CancellationException) return@launch
                view?.showError(
                    ErrorMessageUtil.buildMessage(
                        e,
                        context.getString(R.string.template_download_failed)
                    )
                )
                view?.hideLoading()
            }
        }
    }

    /**
     * 加载模板列表。
     */
    fun loadTemplateList(imgNum: Int) {
        // Unlike downloadTemplate, this shows no loading indicator, so the error path has nothing
        // to hide.
        fragment.lifecycleScope.launch {
            try {
                val list = repository.getTemplateList(imgNum)
                viewModel.setTemplateList(list)
            } catch (e: Exception) {
                if (e is CancellationException) return@launch
                view?.showError(
                    ErrorMessageUtil.buildMessage(
                        e,
                        context.getString(R.string.template_loading_failed)
                    )
                )
            }
        }
    }
}
