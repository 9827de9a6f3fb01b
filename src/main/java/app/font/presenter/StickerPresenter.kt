/*
 * Loads the sticker pack list for a tab strip and reports loading, empty, content or error states
 * to the attached view. The view model, repository and context are each created lazily on first
 * use, and the request runs in the fragment's lifecycle scope, so it stops with the fragment.
 */
package app.font.presenter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import mvp.BasePresenter
import app.util.ErrorMessageUtil
import app.font.view.StickerView
import app.font.viewmodel.StickerViewModel
import app.repository.ResRepository
import com.kuxin.puzzle.R
import kotlinx.coroutines.launch

class StickerPresenter(private val fragment: Fragment) : BasePresenter<StickerView>() {

    private val viewModelLazy = lazy { ViewModelProvider(fragment).get(StickerViewModel::class.java) }
    val viewModel by viewModelLazy

    private val repositoryLazy = lazy(PackRepositoryFactory)
    val repository: ResRepository get() = repositoryLazy.value

    private val contextLazy = lazy { fragment.requireContext() }
    val context: Context get() = contextLazy.value

    /**
     * 加载贴纸Tab列表
     */
    fun getTabList() {
        fragment.lifecycleScope.launch {
            try {
                view?.showLoading()
                val packList = repository.getStickerTabList()
                // Packs are stored before the state is chosen, so an empty result still replaces
                // any earlier list.
                viewModel.setPacks(packList)
                if (packList.isEmpty()) {
                    view?.showEmpty()
                } else {
                    view?.showContent()
                }
            } catch (e: Exception) {
                // Cancellation is ignored; other failures produce a message with a fallback text,
                // then onError.
                if (e !is kotlinx.coroutines.CancellationException) {
                    val msg = ErrorMessageUtil.buildMessage(e, context.getString(R.string.sticker_pack_loading_failed))
                    view?.showMessage(msg)
                    view?.onError(e)
                }
            }
        }
    }
}
