/*
 * Loads the font list and downloads single fonts for a fragment, reporting to its FontListView.
 * Both jobs run in the fragment's lifecycleScope. loadFontList fetches from ResRepository, stores
 * the result in FontListViewModel and shows either the empty state or the content. downloadFont
 * asks the repository for the font's address, downloads the zip, extracts the zip's first file to
 * the font's path and then reports the font as selected. Failures other than cancellation become
 * an error state or a message.
 */
package app.font.presenter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.font.view.FontListView
import app.font.viewmodel.FontListViewModel
import app.helper.ResourceFileManager
import app.helper.ZipExtractor
import app.repository.ResRepository
import app.util.ErrorMessageUtil
import com.kuxin.puzzle.R
import download.BackgroundDownloader
import download.DownloadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.FontSpec
import mvp.BasePresenter

class FontListPresenter(private val fragment: Fragment) : BasePresenter<FontListView>() {

    /**
     * Kept as a Lazy so the ViewModel is created on first use. It is scoped to the fragment, so it
     * survives the fragment being recreated.
     */
    private val viewModelLazy = lazy { ViewModelProvider(fragment).get(FontListViewModel::class.java) }
    val viewModel by viewModelLazy

    private val repository by lazy { ResRepository() }

    /**
     * Deferred because requireContext throws until the fragment is attached.
     */
    private val context: Context by lazy { fragment.requireContext() }

    /**
     * 加载字体列表
     */
    fun loadFontList() {
        // Cancelled with the fragment, so a late result never reaches a destroyed view.
        fragment.lifecycleScope.launch {
            try {
                view?.showLoading()
                val fonts = repository.getFontList()
                // Stored before the empty check, so the ViewModel always holds the last successful
                // fetch, empty or not.
                viewModel.setFonts(fonts)
                if (fonts.isEmpty()) {
                    view?.showEmpty()
                } else {
                    view?.showContent()
                }
            } catch (e: Exception) {
                // Cancellation means the scope ended, not that the load failed, so it is swallowed
                // without touching the view.
                if (e !is kotlinx.coroutines.CancellationException) {
                    view?.showError(e)
                    view?.showMessage(ErrorMessageUtil.buildMessage(e, context.getString(R.string.font_loading_failed)))
                }
            }
        }
    }

    /**
     * 下载字体: the zip named by the font's download info, its font file written where
     * FontSpec.getFontFile looks, the zip deleted.
     */
    fun downloadFont(font: FontSpec) {
        // This first use of context throws IllegalStateException if the fragment is not attached
        // yet.
        val fontFile = font.getFontFile(context)
        // Already on disk, so it is used with no download.
        if (fontFile.exists()) {
            view?.onFontSelected(font)
            return
        }

        fragment.lifecycleScope.launch {
            try {
                view?.showLoadingDialog(context.getString(R.string.font_downloading))
                // Overwrites font.url with the address the repository returns, so the same
                // FontSpec carries the download address from here on.
                font.url = repository.getFontDownloadInfo(font.fontId).resImg
                // Null when fontId or the address is blank. Turning null into an exception sends
                // it through the catch, which shows the download-failed message.
                val zipFile = ResourceFileManager.getFontZipFile(context, font.fontId, font.url)
                    ?: throw IllegalStateException(context.getString(R.string.font_download_failed))
                // collect returns only when the download flow completes. An Error state is
                // rethrown into the catch, and every other state is ignored.
                BackgroundDownloader.download(font.url, zipFile).collect { state ->
                    if (state is DownloadState.Error) throw state.exception
                }
                // Runs on the IO dispatcher, off the main thread. The zip is deleted only after
                // the font file is written, so a failed unzip leaves the zip in place.
                withContext(Dispatchers.IO) {
                    ZipExtractor.unzipFirstEntry(zipFile, fontFile)
                    zipFile.delete()
                }
                view?.hideLoadingDialog()
                view?.onFontSelected(font)
            } catch (e: Exception) {
                if (e !is kotlinx.coroutines.CancellationException) {
                    // Hidden only for real failures. On cancellation the dialog is left to the
                    // view being destroyed.
                    view?.hideLoadingDialog()
                    view?.showMessage(ErrorMessageUtil.buildMessage(e, context.getString(R.string.font_download_failed)))
                }
            }
        }
    }
}
