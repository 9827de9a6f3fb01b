/*
 * Drives a sticker list screen by reading the category from a fragment-scoped view model, fetching
 * stickers through a lazily built repository and pushing loading, empty, content or error states
 * to the view. Picking a sticker either shows a file already on disk or streams a background
 * download first. All work runs in the fragment's lifecycle scope and reaches the view through a
 * nullable reference.
 */
package app.font.presenter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import mvp.BasePresenter
import app.util.ErrorMessageUtil
import download.BackgroundDownloader
import download.DownloadState
import model.StickerItem
import app.font.view.StickerListView
import app.font.viewmodel.StickerListViewModel
import app.repository.ResRepository
import com.kuxin.puzzle.R
import kotlinx.coroutines.launch

class StickerListPresenter(private val fragment: Fragment) :
    BasePresenter<StickerListView>() {

    /**
     * Resolved on first use, so the presenter can be built before the fragment is attached, but
     * reading context before attachment throws.
     */
    private val activityLazy = lazy { fragment.requireActivity() }
    val context: Context get() = activityLazy.value

    private val viewModelLazy = lazy { ViewModelProvider(fragment).get(StickerListViewModel::class.java) }
    val viewModel by viewModelLazy

    /**
     * RepositoryFactory runs once, on first access, and that one repository serves every later
     * call.
     */
    private val repositoryLazy = lazy(RepositoryFactory)
    val repository: ResRepository get() = repositoryLazy.value

    /**
     * 加载贴纸列表
     */
    fun loadStickerList(position: Int) {
        fragment.lifecycleScope.launch {
            try {
                view?.showLoading()
                val categoryId = viewModel.categoryId
                val stickerVoList = repository.getStickerList(categoryId)
                
                val stickerList = stickerVoList.map { vo ->
                    StickerItem().apply {
                        id = vo.pasterId
                        url = vo.resImg
                        sourceId = vo.discolor
                    }
                }
                
                // The view state is chosen before the list is stored, so an empty category still
                // stores an empty list in the view model.
                if (stickerList.isEmpty()) {
                    view?.showEmpty()
                } else {
                    view?.showContent()
                }
                viewModel.setStickers(stickerList)
            } catch (e: Exception) {
                // Cancellation from leaving the screen is dropped without any error shown.
                if (e !is kotlinx.coroutines.CancellationException) {
                    view?.showError(e)
                    val msg = ErrorMessageUtil.buildMessage(e, context.getString(R.string.sticker_loading_failed))
                    view?.showMessage(msg)
                }
            }
        }
    }

    /**
     * 下载贴纸
     */
    fun downloadSticker(sticker: StickerItem) {
        val localFile = sticker.getStickerFile(context)
        // A sticker already on disk is shown at once, with no network call and no loading dialog.
        if (localFile.exists()) {
            view?.showSticker(sticker)
            return
        }
        
        fragment.lifecycleScope.launch {
            try {
                view?.showLoadingDialog(context.getString(R.string.sticker_loading))
                val downloadUrl = sticker.url
                // Collects the download flow until it ends; progress updates are ignored, and only
                // Success or Error change the view and close the loading state.
                BackgroundDownloader.download(downloadUrl, localFile).collect { state ->
                    when (state) {
                        is DownloadState.Progress -> {}
                        is DownloadState.Success -> {
                            view?.showSticker(sticker)
                            view?.hideLoading()
                        }
                        is DownloadState.Error -> {
                            view?.showError(state.exception)
                            view?.hideLoading()
                        }
                        else -> {}
                    }
                }
            } catch (e: Exception) {
                // Handles failures thrown out of the flow itself, using a generic text when the
                // exception has no message.
                if (e !is kotlinx.coroutines.CancellationException) {
                    view?.showMessage(e.message ?: context.getString(R.string.sticker_download_failed))
                    view?.hideLoading()
                }
            }
        }
    }
}
