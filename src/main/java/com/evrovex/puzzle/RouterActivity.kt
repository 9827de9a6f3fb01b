/*
 * Routes a launch to one of three photo-picking flows, chosen by an integer extra, and passes the
 * picked paths to the puzzle editor. Launcher.launch packs a function type, a maximum photo count
 * and an argument string into the intent, and onCreate reads the type and dispatches once. In each
 * flow the picker's first callback finishes the activity. A non-empty selection starts the editor
 * and then finishes. The template flow first resolves and downloads a template inside
 * lifecycleScope and takes its photo count from the template, not the extra.
 */
package com.evrovex.puzzle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.dialog.ProgressDialog
import app.helper.DialogFactory
import app.helper.TemplateUtil
import app.repository.ResRepository
import app.util.ErrorLogger
import app.util.ErrorMessageUtil
import com.kuxin.puzzle.R
import com.evrovex.puzzle.ui.activity.editor.PuzzleEditorActivity
import constant.Constants
import helper.PhotoPicker
import kotlinx.coroutines.launch
import org.json.JSONObject

class RouterActivity : BaseActivity() {

    /**
     * If the extra is missing or matches none of the three canvas types, no flow starts and the
     * activity stays open on its layout.
     */
    private var funcType = 0
    /**
     * Used only as the fallback when the intent carries no photo-count extra.
     */
    private var maxPhotoCount = 1
    /**
     * Set only by the template flow, which dismisses it on both its success and failure paths.
     */
    private var loadingDialog: ProgressDialog? = null

    private val repository by lazy { ResRepository() }

    override fun getLayoutId(): Int {
        return R.layout.activity_router
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        funcType = intent.getIntExtra(KEY_FUNC_TYPE, funcType)
        if (funcType == Constants.CanvasType.template) {
            startTemplatePuzzle()
        } else if (funcType == Constants.CanvasType.photo) {
            startEditorWithData()
        } else if (funcType == Constants.CanvasType.layout) {
            startPhotoPuzzle()
        }
    }

    private fun startEditorWithData() {
        val photoCount = intent.getIntExtra(KEY_MAX_PHOTO_COUNT, maxPhotoCount)
        // A null extra becomes "", so it takes the blank branch below.
        val arg = intent.getStringExtra(KEY_ARGUMENTS) ?: ""
        PhotoPicker.pick(this, photoCount, false, {
            finish()
        }, {
            val list = it.selectedItems
            if (!list.isNullOrEmpty()) {
                val picked = list.map { it.path }
                // A blank argument opens the editor with material type 0 and an empty material id.
                if(arg.isBlank()){
                    PuzzleEditorActivity.Companion.startWithMaterial(this,
                        picked.first(),
                        0,
                        "",
                        photoCount,
                        arg)
                }else{
                    // material type: 1 = sticker, 2 = filter
                    try {
                        // The match is a raw prefix check on the text, so the key must come first
                        // with no leading whitespace. For example,
                        // {"stickerData":{"brandId":"b7"}} gives type 1 and id "b7". An argument
                        // matching neither prefix starts no editor, yet the activity still
                        // finishes below.
                        if (arg.startsWith("{\"stickerData\"")) {
                            val brandId = JSONObject(arg).getJSONObject("stickerData")
                                .getString("brandId")
                            PuzzleEditorActivity.Companion.startWithMaterial(this,
                                picked.first(),
                                1,
                                brandId,
                                photoCount,
                                arg)
                        } else if (arg.startsWith("{\"filterData\"")) {
                            val filterId = JSONObject(arg).getJSONObject("filterData")
                                .getString("filterId")
                            PuzzleEditorActivity.Companion.startWithMaterial(this,
                                picked.first(),
                                2,
                                filterId,
                                photoCount,
                                arg)
                        }
                    } catch (e: Exception) {
                        // A parse failure, such as a missing brandId, is only printed. Control
                        // still reaches finish(), so the router closes without opening the editor.
                        e.printStackTrace()
                    }
                }
                // Runs for every non-empty selection, whether or not an editor was started.
                finish()
            } else {
                // An empty selection is shown to the user; the router stays open.
                ErrorLogger.log(getString(R.string.please_select_at_least_one_photo))
            }
        })
    }

    private fun startPhotoPuzzle() {
        val photoCount = intent.getIntExtra(KEY_MAX_PHOTO_COUNT, maxPhotoCount)
        val arg = intent.getStringExtra(KEY_ARGUMENTS) ?: ""
        PhotoPicker.pick(this, photoCount, false, {
            finish()
        }, {
            val list = it.selectedItems
            if (!list.isNullOrEmpty()) {
                val picked = list.map { it.path }
                // All picked paths are passed, not only the first as in the material flow.
                PuzzleEditorActivity.Companion.startWithPhotos(this, ArrayList(picked), photoCount, arg)
                finish()
            } else {
                ErrorLogger.log(getString(R.string.please_select_at_least_one_photo))
            }
        })
    }

    private fun startTemplatePuzzle() {
        lifecycleScope.launch {
            try {
                val arg = intent.getStringExtra(KEY_ARGUMENTS) ?: ""
                // The template id is derived from the argument string, and the same raw string is
                // forwarded to the editor.
                val templateId = TemplateUtil.getTemplateId(arg)
                loadingDialog =
                    DialogFactory.createLoadingDialog(this@RouterActivity, getString(R.string.template_downloading))
                val item = repository.getTemplateThenDownload(templateId)
                // The template's image items, not KEY_MAX_PHOTO_COUNT, set how many photos the
                // picker allows.
                val photoCount = TemplateUtil.countImageItems(item)
                PhotoPicker.pick(this@RouterActivity, photoCount, false, {
                    finish()
                }, {
                    val list = it.selectedItems
                    if (!list.isNullOrEmpty()) {
                        val picked = list.map { it.path }
                        PuzzleEditorActivity.Companion.startWithTemplate(this@RouterActivity,
                            ArrayList(picked),
                            templateId,
                            photoCount,
                            arg)
                        finish()
                    } else {
                        ErrorLogger.log(getString(R.string.please_select_at_least_one_photo))
                    }
                })
                // Dismissed as soon as PhotoPicker.pick returns, regardless of when the selection
                // callback runs.
                loadingDialog?.dismiss()
            } catch (e: Exception) {
                // Any exception from id parsing, download or picker setup is logged, the dialog is
                // closed, and the router finishes.
                ErrorLogger.log(ErrorMessageUtil.buildMessage(e, e.message ?: ""))
                loadingDialog?.dismiss()
                finish()
            }
        }
    }

    companion object Launcher {
        private const val KEY_FUNC_TYPE = "KEY_FUNC_TYPE"
        private const val KEY_MAX_PHOTO_COUNT = "KEY_MAX_PHOTO_COUNT"
        private const val KEY_ARGUMENTS = "KEY_ARGUMENTS"
        /**
         * All three extras are always written, so onCreate's defaults apply only to intents built
         * elsewhere.
         */
        fun launch(context: Context, funcType: Int, maxPhotoCount: Int, arguments: String) {
            val intent = Intent(context, RouterActivity::class.java)
            intent.putExtra(KEY_FUNC_TYPE, funcType)
            intent.putExtra(KEY_MAX_PHOTO_COUNT, maxPhotoCount)
            intent.putExtra(KEY_ARGUMENTS, arguments)
            context.startActivity(intent)
        }
    }

    private val cachedViews = mutableMapOf<Int, View>()

    /**
     * Memoizes findViewById results by id. A null lookup is not stored, so it is retried on the
     * next call.
     */
    override fun findCachedView(id: Int): View? {
        var view = cachedViews[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                cachedViews[id] = view
            }
        }
        return view
    }
}
