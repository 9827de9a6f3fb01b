/*
 * Loads a puzzle template into the editor and exports the edited canvas as a JPEG image.
 * loadTemplate runs in the activity's lifecycle scope, keeps a loading dialog up, stores the
 * downloaded template in the shared NavigationViewModel and passes it to the view. save clears the
 * selection, and after a delay saveImage chooses an output size from viewModel.canvasType, renders
 * the view with renderBitmap, writes the file and reports its path. The template canvas type needs
 * viewModel.current to have been set by loadTemplate first.
 */
package puzzle.presenter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Size
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.navigation.NavigationViewModel
import app.util.ErrorMessageUtil
import mvp.BasePresenter
import com.kuxin.puzzle.R
import com.evrovex.puzzle.ui.activity.editor.PuzzleEditorActivity
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView
import constant.Constants.CanvasType
import contract.PuzzleEditView
import helper.UriUtil
import kotlinx.coroutines.launch
import app.repository.ResRepository
import util.ImageUtil

class PuzzleEditPresenter(private val activity: PuzzleEditorActivity) : BasePresenter<PuzzleEditView>() {

    /**
     * Scoped to the activity, so any component that asks the same activity for this ViewModel sees
     * the same current template and editor data.
     */
    val viewModel = ViewModelProvider(activity).get(NavigationViewModel::class.java)

    private val repository by lazy { ResRepository() }

    fun loadTemplate(templateId: String) {
        activity.lifecycleScope.launch {
            try {
                view?.showLoading(activity.getString(R.string.template_downloading))
                viewModel.current = repository.getTemplateThenDownload(templateId)
                view?.showTemplate(viewModel.current!!)
                view?.dismissDialog()
            } catch (e: Exception) {
                // Any exception from the download or from showing the template ends up here, and
                // the dialog is dismissed on both paths.
                view?.showMessage(ErrorMessageUtil.buildMessage(e, activity.getString(R.string.template_download_failed)))
                view?.dismissDialog()
            }
        }
    }

    fun save(editorView: PuzzleEditorView) {
        editorView.clearSelection()
        // Runs on the UI thread 200 ms later, giving the view time to redraw after clearSelection
        // before it is captured.
        editorView.postDelayed({ saveImage(editorView) }, 200)
    }

    /**
     * 保存图像
     */
    private fun saveImage(editorView: PuzzleEditorView) {
        val bitmap = when (viewModel.canvasType) {
            CanvasType.template -> {
                // The template is exported at its own pixel size, so the `!!` throws if no
                // template was loaded.
                val width = viewModel.current!!.size.width
                val height = viewModel.current!!.size.height

                renderBitmap(editorView, Size(width, height))
            }
            CanvasType.layout -> {
                // The width is fixed at 1080 and the height keeps the view's aspect ratio, e.g. a
                // 720x960 view gives 1080/0.75 = 1440.
                val height = (1080f / (editorView.width * 1f / editorView.height)).toInt()
                renderBitmap(editorView, Size(1080, height))
            }
            CanvasType.photo -> {
                val height = (1080f / (editorView.width * 1f / editorView.height)).toInt()
                renderBitmap(editorView, Size(1080, height))
            }
            else -> null
        }

        // If the canvas type matched no branch, nothing is saved and onImageSaved is not called.
        bitmap?.let {
            val uri = ImageUtil.save(
                it,
                activity,
                System.currentTimeMillis().toString() + ".jpeg",
                activity.getString(R.string.app_name),
                100
            )
            val path = UriUtil.getPathFromUri(activity, uri)

            viewModel.editorData = editorView.editorData

            view?.onImageSaved(path)
        }
    }

    private fun renderBitmap(view: PuzzleEditorView, size: Size): Bitmap {
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        // Scaling maps view coordinates onto the bitmap, e.g. a 720 px wide view into 1080 px
        // gives a factor of 1.5.
        canvas.scale(size.width * 1f / view.width, size.height * 1f / view.height)
        view.draw(canvas)
        return bitmap
    }
}
