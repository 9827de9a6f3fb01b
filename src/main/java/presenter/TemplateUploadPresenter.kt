/*
 * Runs a template upload as one coroutine tied to the owner's lifecycle: get a signed target for
 * the image's file name, upload the file, fetch a work id, then save the work. The view shows a
 * loading message first and afterwards hears either success or a failure message, in both cases
 * after the dialog is dismissed.
 */
package presenter

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.canvas.TemplateInfo
import app.repository.CommonRepository
import app.repository.TemplateRepository
import app.util.ErrorMessageUtil
import com.google.gson.Gson
import com.kuxin.puzzle.R
import android.content.Context
import kotlinx.coroutines.launch
import loading.LoadingView
import mvp.BasePresenter
import java.io.File

/**
 * Uploads a made template: its rendered image goes to a signed upload target, then the template
 * (its size, widgets and image URL) is saved as a work under a new work id.
 */
class TemplateUploadPresenter(private val owner: LifecycleOwner) : BasePresenter<LoadingView>() {

    private val commonRepository by lazy { CommonRepository() }
    private val templateRepository by lazy { TemplateRepository() }

    fun uploadTemplate(template: TemplateInfo, image: File) {
        // The owner must also be a Context, such as an activity; otherwise this cast throws before
        // the coroutine starts.
        val context = owner as Context
        owner.lifecycleScope.launch {
            view?.showLoading(context.getString(R.string.template_uploading))
            try {
                val signature = commonRepository.getSignature(image.name)
                // Missing target data throws here, and the catch below turns that into the failure
                // message like any other error.
                val target = signature.data!!
                val headers = mutableMapOf<String, String>()
                // The two headers go out only when the target supplies them; otherwise the upload
                // runs with an empty map.
                target.headers?.let {
                    headers["Content-Type"] = it.contentType
                    headers["Host"] = it.host
                }
                commonRepository.uploadImage(target.uploadUrl, headers, image)
                val workId = templateRepository.getWorkUUID(UID)
                templateRepository.save(
                    mapOf(
                        "workId" to workId,
                        "renderImg" to target.imgUrl,
                        "pageWidth" to template.size.width,
                        "pageHeight" to template.size.height,
                        "content" to Gson().toJson(template)
                    )
                )
                view?.dismissDialog()
                view?.onUploadSuccess()
            } catch (e: Exception) {
                view?.dismissDialog()
                view?.showMessage(ErrorMessageUtil.buildMessage(e, context.getString(R.string.template_upload_failed)))
            }
        }
    }

    companion object {
        /** The account the other resource calls use. */
        private const val UID = "YOUR_UID"
    }
}
