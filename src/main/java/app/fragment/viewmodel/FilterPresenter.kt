/*
 * Fetches a filter's download info and makes sure its resource file exists locally, reporting
 * loading, success and failure to the attached FilterView. The work runs in the fragment's
 * lifecycleScope. Each view call goes through view?, so it is skipped when no view is attached.
 */
package app.fragment.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.repository.ResRepository
import com.kuxin.puzzle.R
import contract.FilterView
import download.BackgroundDownloader
import download.DownloadState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import model.Filter
import mvp.BasePresenter
import app.util.ErrorMessageUtil

/**
 * 滤镜片段业务逻辑处理器
 * 继承 BasePresenter，封装滤镜相关的下载逻辑，
 * 支持 getView() 跳过空视图调用，与 Fragment 生命周期自动协调。
 *
 * @param fragment 宿主 Fragment，用于访问 lifecycleScope 和获取 Context
 */
class FilterPresenter(
    private val fragment: Fragment
) : BasePresenter<FilterView>() {

    /**
     * 资源仓库实例。
     */
    private val repository by lazy { ResRepository() }

    /**
     * Resolved on first use. downloadFilter reads it through getFilterFile before launching, so
     * calling that method while the fragment has no activity throws to the caller and never
     * reaches the catch below.
     */
    private val context by lazy { fragment.requireActivity() }

    /**
     * 下载滤镜资源。
     *
     * 先获取滤镜信息，若本地文件已存在则直接回调，否则下载资源文件。
     *
     * @param filter 滤镜对象
     */
    fun downloadFilter(filter: Filter) {
        val target = filter.getFilterFile(context)
        fragment.lifecycleScope.launch {
            try {
                view?.showLoading(context.getString(R.string.filter_downloading))
                // The info is fetched even when the file already exists, so resImg on the passed
                // filter is refreshed before any callback sees it.
                val filterDownload = repository.getFilterDownloadInfo(filter.id)
                filter.resImg = filterDownload.resImg
                if (target.exists()) {
                    view?.onFilterDownloaded(filter)
                    view?.hideLoading()
                    return@launch
                }
                // collect suspends until the download flow ends. States other than Error and
                // Success fall to the empty branch, so only those two hide the loading indicator.
                BackgroundDownloader.download(
                    url = filterDownload.resImg,
                    targetFile = target
                ).collect { result ->
                    when (result) {
                        is DownloadState.Error -> {
                            view?.showError(
                                ErrorMessageUtil.buildMessage(
                                    result.exception,
                                    context.getString(R.string.filter_download_failed)
                                )
                            )
                            view?.hideLoading()
                        }
                        is DownloadState.Success -> {
                            view?.onFilterDownloaded(filter)
                            view?.hideLoading()
                        }
                        else -> { }
                    }
                }
            } catch (e: Exception) {
                // Cancellation, for example when the fragment's lifecycle is destroyed, ends the
                // coroutine silently with no error shown.
                if (e is CancellationException) return@launch
                view?.showError(
                    ErrorMessageUtil.buildMessage(
                        e,
                        context.getString(R.string.filter_download_failed)
                    )
                )
                view?.hideLoading()
            }
        }
    }
}
