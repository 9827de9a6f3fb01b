/*
 * Loads background entries from a repository into a fragment-scoped view model and picks a view
 * state from the result. It also fetches download info for one background and downloads its image
 * only when no local copy exists, then reports the selection or the error to the view. Both jobs
 * run in the fragment's lifecycle scope, and every view call is null-safe, so nothing is shown
 * when no view is attached.
 */
package app.fragment.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.fragment.TextureListFragment
import app.repository.ResRepository
import mvp.BasePresenter
import com.kuxin.puzzle.R
import download.BackgroundDownloader
import download.DownloadState
import kotlinx.coroutines.launch
import model.BackgroundItem
import pelravex.BackgroundViewModel
import view.TextureListView
import java.util.concurrent.CancellationException

class TextureListPresenter(private val fragment: TextureListFragment) :
    BasePresenter<TextureListView>() {

    /**
     * Scoped to the fragment, so the same instance comes back for the fragment's lifetime; it is
     * created on first access.
     */
    private val backgroundViewModel by lazy {
        ViewModelProvider(fragment)[BackgroundViewModel::class.java]
    }

    private val resRepository by lazy { ResRepository() }

    /**
     * Resolved lazily because requireActivity throws when the fragment is not attached, so the
     * first use must come after attachment.
     */
    private val activity by lazy {
        fragment.requireActivity()
    }

    fun getViewModel(): BackgroundViewModel {
        return backgroundViewModel
    }

    private fun getRepository(): ResRepository {
        return resRepository
    }

    private fun getContext(): Context {
        return activity
    }

    fun getBackgroundList() {
        fragment.lifecycleScope.launch {
            try {
                view?.showLoadingState()

                val result = getRepository().getBackgroundList()
                val backgroundList = mutableListOf<BackgroundItem>()
                // With custom support, 3 fetched backgrounds become 4 items with the placeholder
                // at index 0; fetched entries get 1 as the last argument and the placeholder gets
                // 2.
                if (getViewModel().isSupportCustom()) {
                    // Placeholder entry with id "-1", inserted ahead of the fetched backgrounds
                    backgroundList.add(0, BackgroundItem("-1", "", "", 2))
                }
                backgroundList.addAll(
                    result.map { background ->
                        BackgroundItem(
                            id = background.bgId,
                            name = background.bgName,
                            thumbUrl = background.thumbImg,
                            1
                        )
                    }
                )

                getViewModel().setBackgroundList(backgroundList)

                // The list can only be empty when custom support is off and the repository
                // returned nothing.
                if (backgroundList.isEmpty()) {
                    view?.showEmptyState()
                } else {
                    view?.showContentState()
                }
            } catch (e: Exception) {
                // Cancellation, such as the lifecycle scope ending, exits quietly instead of
                // showing an error.
                if (e is CancellationException) return@launch
                view?.onMessage(e.message.toString())
                view?.showErrorState(e)
            }
        }
    }

    fun downloadBackground(background: BackgroundItem) {
        // The local file is resolved before the coroutine starts, so the fragment must already be
        // attached when this is called.
        val targetFile = background.getLocalFile(getContext())

        fragment.lifecycleScope.launch {
            try {
                view?.showLoading(getContext().getString(R.string.background_downloading))

                val bgInfoResult = getRepository().getBackgroundDownloadInfo(bgId = background.id)
                // resImg is stored on the item before the existence check, so the selected item
                // carries it whether or not a download runs.
                background.resImg = bgInfoResult.resImg

                if (targetFile.exists()) {
                    view?.onBackgroundSelected(background)
                    view?.hideLoading()
                    return@launch
                }

                // Only Success and Error end the loading indicator; Progress and Idle states are
                // ignored.
                BackgroundDownloader.download(bgInfoResult.resImg, targetFile).collect { state ->
                    when (state) {
                        is DownloadState.Progress, is DownloadState.Idle -> {}
                        is DownloadState.Success -> {
                            view?.onBackgroundSelected(background)
                            view?.hideLoading()
                        }

                        is DownloadState.Error -> {
                            view?.onMessage(
                                state.exception.message
                                    ?: getContext().getString(R.string.background_download_failed)
                            )
                            view?.hideLoading()
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures outside the flow, such as the info request, land here; the fallback
                // string covers exceptions that have no message.
                if (e is CancellationException) return@launch
                view?.onMessage(
                    e.message ?: getContext().getString(R.string.background_download_failed)
                )
                view?.hideLoading()
            }
        }
    }
}
