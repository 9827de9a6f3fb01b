/*
 * Loads the background list and downloads a chosen background to a local file for a texture list
 * fragment. Both jobs run in the fragment's lifecycleScope, so they are cancelled with its
 * lifecycle. The list is fetched from the repository, mapped to items, stored in the view model,
 * and then the view shows an empty or content state. The context, view model and repository are
 * created lazily on first use, so that use must happen while the fragment is attached. Each view
 * call uses a null-safe call and is skipped when no view is attached.
 */
package app.font.presenter

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import mvp.BasePresenter
import download.BackgroundDownloader
import download.DownloadState
import model.BackgroundItem
import app.fragment.TextureListFragment
import app.util.ErrorMessageUtil
import view.TextureListView
import pelravex.BackgroundViewModel
import app.repository.ResRepository
import com.kuxin.puzzle.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * 背景图列表 Presenter
 * 负责业务逻辑处理和数据管理
 */
class TextureListPresenter(private val fragment: TextureListFragment) : BasePresenter<TextureListView>() {

    /**
     * requireActivity throws if the fragment is not attached at the moment of first access.
     */
    private val context: Context by lazy {
        fragment.requireActivity()
    }

    /**
     * Scoped to the fragment, so the same view model instance is reused while the fragment lives.
     */
    private val viewModel by lazy {
        ViewModelProvider(fragment).get(BackgroundViewModel::class.java)
    }

    private val repository by lazy {
        ResRepository()
    }


    /**
     * 加载列表
     */
    fun getBackgroundList() {
        // The loading state is shown first, and every later path replaces it with an empty,
        // content or error state.
        fragment.lifecycleScope.launch {
            try {
                // 显示加载状态
                getView()?.showLoadingState()

                // 加载列表
                val backgrounds = repository.getBackgroundList().map {
                    // Each repository entry becomes one item with its id, name and thumbnail, and
                    // the fourth argument is always 1.
                    BackgroundItem(it.bgId, it.bgName, it.thumbImg, 1)
                }
                
                // 更新 ViewModel 状态
                viewModel.setBackgroundList(backgrounds)

                // 显示列表状态
                if (backgrounds.isEmpty()) {
                    getView()?.showEmptyState()
                } else {
                    getView()?.showContentState()
                }
                
            } catch (e: Exception) {
                // Cancellation is not reported, so the view keeps whatever state it had.
                if (e !is CancellationException) {
                    getView()?.onMessage(ErrorMessageUtil.buildMessage(e, context.getString(R.string.background_loading_failed)))
                    getView()?.showErrorState(e)
                }
            }

        }
    }

    /**
     * 下载背景图
     */
    fun downloadBackground(background: BackgroundItem) {
        // File existence alone decides whether to skip the network entirely.
        val file = background.getLocalFile(context)

        // 文件已下载，直接显示背景
        if (file.exists()) {
            getView()?.onBackgroundSelected(background)
            return
        }

        // 使用 lifecycleScope 确保在页面销毁时取消协程
        fragment.lifecycleScope.launch {
            try {
                // 显示下载中提示
                getView()?.showLoading(context.getString(R.string.background_downloading))

                // 获取下载信息
                val downloadInfo = repository.getBackgroundDownloadInfo(background.id)

                // 执行下载
                val url = downloadInfo.resImg
                // collect suspends until the flow ends, and Idle or Progress states leave the
                // loading indicator showing.
                BackgroundDownloader.download(url, file).collect { state ->
                    when (state) {
                        is DownloadState.Idle, is DownloadState.Progress -> {
                            // 下载中
                        }

                        is DownloadState.Success -> {
                            // 下载成功，显示背景
                            getView()?.onBackgroundSelected(background)
                            // The selection is reported before the loading indicator is hidden.
                            getView()?.hideLoading()
                        }

                        is DownloadState.Error -> {
                            // 下载失败
                            getView()?.onMessage(ErrorMessageUtil.buildMessage(state.exception, context.getString(R.string.background_download_failed)))
                            // On an error state the file is not reported as selected.
                            getView()?.hideLoading()
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures from fetching download info or from the flow itself land here, and
                // loading is hidden so the indicator does not stay on screen.
                if (e !is CancellationException) {
                    getView()?.onMessage(ErrorMessageUtil.buildMessage(e, context.getString(R.string.background_download_failed)))
                    getView()?.hideLoading()
                }
            }
        }
    }


}
