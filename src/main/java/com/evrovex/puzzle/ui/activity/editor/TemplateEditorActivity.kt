/*
 * Runs a template editor screen: a canvas view (templateView) with bottom sheets for canvas size,
 * background, image filter, image opacity, text style and stickers, all created once in
 * preLoadFragments. The canvas reports selection, clearing, double taps and removal through an
 * EditorListener. Each handler decides which panels, sheets and keyboard to show for the kind of
 * view involved: image, text or sticker. Sheet and seek-bar callbacks act on
 * templateView.currentSelectedView or currentSelectedTextView at the moment they fire, so they do
 * nothing when no view of the right type is selected. Uploading reads the template data, exports
 * the canvas and passes both to TemplateUploadPresenter, which gets this activity through attach
 * in initViews.
 */
package com.evrovex.puzzle.ui.activity.editor

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import background.BackgroundPicker
import app.base.BaseActivity
import app.canvas.ImageElement
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehaviorFix
import com.kuxin.puzzle.R
import com.evrovex.puzzle.widget.ui.BottomNavigationBar
import com.evrovex.puzzle.widget.ui.PhotoFilterBar
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.SeekParams
import app.dialog.ProgressDialog
import canvas.EditableView
import filter.FilterFragment
import filter.TransparentFragment
import app.helper.DialogFactory
import app.helper.GradientUtils
import helper.PhotoPicker
import app.helper.KeyboardUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_template_maker.*
import kotlinx.coroutines.launch
import listener.TextWatcherAdapter
import loading.LoadingView
import model.Filter
import presenter.TemplateUploadPresenter
import sticker.StickerSheetFragment
import templatesize.TemplateSizeDialog
import app.customtext.CustomTextSheet
import app.util.ColorUtil
import app.util.DensityUtil
import app.util.EditTextUtil
import app.util.ErrorLogger
import puzzle.widget.EditorListener
import puzzle.widget.PuzzleImageView
import puzzle.widget.StickerView
import puzzle.widget.TextWidgetView

/**
 * This screen builds a template. It wires the canvas selection to the image, filter, opacity, text
 * and sticker sheets, and uploads the result through TemplateUploadPresenter.
 */
class TemplateEditorActivity : BaseActivity(), FilterFragment.Callback,TransparentFragment.Callback,LoadingView {

    private var templateSizeDialog: TemplateSizeDialog? = null
    private var backgroundPicker: BackgroundPicker? = null
    private var photoFilterFragment: FilterFragment? = null
    private var imageTransparentFragment: TransparentFragment? = null
    private var textFragment: CustomTextSheet? = null
    private var stickerFragment: StickerSheetFragment? = null
    /**
     * Behaviors of the filter and opacity bottom sheets. Their state is switched only between
     * STATE_HIDDEN and STATE_EXPANDED by the show and hide helpers, and the fragments inside never
     * touch it.
     */
    private var photoFilterBehavior: BottomSheetBehaviorFix<ViewGroup>? = null
    private var imageTransparentBehavior: BottomSheetBehaviorFix<ViewGroup>? = null
    /**
     * Baseline visible window height, recorded on the first layout pass that runs while neither
     * size nor template text field has focus. 0 means no baseline yet. It is never updated
     * afterwards, so later heights are always compared against that first value.
     */
    private var lastWindowHeight: Int = 0
    private var lastBackPressTime: Long = 0
    /**
     * Replaced on every showLoading call, so dismissDialog acts only on the dialog created last.
     */
    private var loadingDialog: ProgressDialog? = null
    /**
     * The list order defines the positions handled in setupBottomNavigation: 0 canvas, 1 image, 2
     * text, 3 sticker, 4 background. Reordering these items without changing that when block would
     * open the wrong panel for a tab. Being lazy, getString first runs when setupBottomNavigation
     * reads the list.
     */
    private val bottomNavItems by lazy {
        listOf(
            BottomNavigationBar.TabItem().apply {
                title = getString(R.string.text_canvas)
                isCheckable = false
                selectedIcon = R.drawable.ic_size_setting_selected
                unselectedIcon = R.drawable.ic_size_setting_un_select
            },
            BottomNavigationBar.TabItem().apply {
                title = getString(R.string.image)
                isCheckable = false
                selectedIcon = R.drawable.ic_image_selected
                unselectedIcon = R.drawable.ic_image_un_select
            },
            BottomNavigationBar.TabItem().apply {
                title = getString(R.string.text)
                isCheckable = false
                selectedIcon = R.drawable.ic_font_selected
                unselectedIcon = R.drawable.ic_font_un_select
            },
            BottomNavigationBar.TabItem().apply {
                title = getString(R.string.sticker)
                isCheckable = false
                selectedIcon = R.drawable.ic_sticker_selected
                unselectedIcon = R.drawable.ic_sticker_un_select
            },
            BottomNavigationBar.TabItem().apply {
                title = getString(R.string.background)
                isCheckable = false
                selectedIcon = R.drawable.ic_bg_selected
                unselectedIcon = R.drawable.ic_bg_un_select
            }
        )
    }
    /**
     * Created on first access in initViews, where attach(this) is called. The upload action in
     * initObservers uses this same instance.
     */
    private val uploadPresenter: TemplateUploadPresenter by lazy {
        TemplateUploadPresenter(this)
    }

    companion object {
        /**
         * The intent carries no extras, so the editor always opens with the default canvas size
         * set in initParams.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, TemplateEditorActivity::class.java))
        }
    }

    override fun getLayoutId(): Int
        = R.layout.activity_template_maker

    /**
     * Registers every listener of the screen: toolbar, canvas events, side buttons, filter bar,
     * text input, keyboard layout watcher and add buttons. None of the handlers stores the
     * selection. Each one reads it again when it fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initObservers() {
        // Only positions 0 and 3 are handled and others do nothing. Position 0 goes through
        // onBackPressed, so leaving needs two presses within 2000 ms.
        editPanelToolbar.setOnEventListener { _, position ->
            when (position) {
                0 -> onBackPressed()
                3 -> {
                    // 上传模板，需先设置画布大小
                    if (templateView.hasValidSize()) {
                        // The template data is read before exportToFile starts. The callback
                        // uploads it together with the exported file passed in as it. Without a
                        // valid canvas size, nothing is exported and a message is shown.
                        val templateData = templateView.templateData
                        templateView.exportImage {
                            uploadPresenter.uploadTemplate(templateData, it)
                        }
                    } else {
                        ErrorLogger.log("请先设置画布大小")
                    }
                }
            }
        }

        // Selecting an image swaps the bottom navigation for the edit panel. Selecting text opens
        // the text sheet. Selecting a sticker restores the navigation and opens the sticker sheet.
        // Every branch also closes the sheets of the other kinds, so at most one kind of editor
        // sheet stays open.
        templateView.setEventListener(object : EditorListener {
            override fun onViewSelected(view: EditableView) {
                if(view is PuzzleImageView){
                    // The frame button label follows the photo-frame flag of the image just
                    // selected, so switching between images keeps it correct.
                    updateFrameButtonText(view.isPhotoFrame)

                    // 显示编辑面板
                    editPanelContainer.visibility = View.VISIBLE
                    
                    // 隐藏底部主菜单导航
                    bottomNavigationBar.visibility = View.INVISIBLE
                    
                    // The tap area now covers the bottom. A click on it calls onBlankAreaTouched,
                    // which drops the selection.
                    bottomTapArea.visibility = View.VISIBLE
                    
                    val imageElement = view.getWidgetData() as ImageElement
                    // Only images with a source path get the filter bar and a filter scrolled into
                    // view by the element's file name. Other images hide the bar with GONE.
                    if(view.hasSourcePath()){
                        photoFilterBar.setProgress(imageElement.opacity*100)
                        photoFilterBar.visibility = View.VISIBLE
                        photoFilterFragment?.scrollToFilter(imageElement.fileName)
                    }else{
                        photoFilterBar.visibility = View.GONE
                    }
                    // The opacity sheet is synced to the image alpha even while it stays hidden.
                    // showImageTransparentSheet syncs it again when the sheet is opened.
                    imageTransparentFragment?.setProgress(view.imageViewAlpha)
                    textFragment?.hideSheet()
                    hideKeyboard()
                    stickerFragment?.dismissSheet()
                }else if (view is TextWidgetView) {
                    // Before showing the text sheet, it is loaded with this view's font file,
                    // parsed color, letter spacing, alpha, orientation and alignment, so its
                    // controls start from the selected text.
                    val textModel = view.textModel
                    textFragment?.applyEditorState(
                        File(textModel.fontFilePath),
                        Color.parseColor(textModel.textColor),
                        textModel.letterSpacing,
                        textModel.alpha,
                        textModel.orientation,
                        textModel.textAlign,
                    )

                    textFragment?.show()

                    // Any change to editText reaches the TextWatcher registered further down,
                    // which copies the text to templateView.currentSelectedTextView.
                    EditTextUtil.setTextSafely(editText,textModel.text)

                    hidePhotoFilterSheet()
                    hideTransparentSheet()
                    stickerFragment?.dismissSheet()
                }else if(view is StickerView){
                    // Sticker selection restores the main navigation. It opens the sticker sheet
                    // with false, unlike the sticker tab which passes true, and then shows the
                    // sticker's current alpha.
                    bottomNavigationBar.visibility = View.VISIBLE
                    editPanelContainer.visibility = View.GONE
                    bottomTapArea.visibility = View.GONE
                    textFragment?.hideSheet()
                    hideKeyboard()
                    hidePhotoFilterSheet()
                    hideTransparentSheet()
                    stickerFragment?.showSheet(false)
                    stickerFragment?.updateProgress(view.stickerAlpha)
                }
            }

            // Only the panels of the kind of view that lost selection are closed. For example,
            // clearing a text view leaves the image edit panel as it is.
            override fun onSelectionCleared(view: EditableView?) {
                if (view is PuzzleImageView) {
                    bottomNavigationBar.visibility = View.VISIBLE
                    editPanelContainer.visibility = View.GONE
                    bottomTapArea.visibility = View.GONE
                    hidePhotoFilterSheet()
                    hideTransparentSheet()
                } else if (view is TextWidgetView) {
                    textFragment?.hideSheet()
                    hideKeyboard()
                } else if (view is StickerView) {
                    stickerFragment?.dismissSheet()
                }
            }

            // Only text views react to a double tap: focus goes to editText and the keyboard opens
            // with that view's text.
            override fun onViewDoubleTapped(view: EditableView) {
                if(view is TextWidgetView){
                    showTextEditor()
                }
            }

            // The reset runs whatever the removed view's type, and also when it is null:
            // navigation comes back and every sheet and the keyboard close.
            override fun onViewRemoved(view: EditableView?) {
                // 隐藏编辑面板，恢复底部主菜单
                bottomNavigationBar.visibility = View.VISIBLE
                editPanelContainer.visibility = View.GONE
                bottomTapArea.visibility = View.GONE
                textFragment?.hideSheet()
                hideKeyboard()
                hidePhotoFilterSheet()
                hideTransparentSheet()
                stickerFragment?.dismissSheet()
            }
        })

        // 右侧操作按钮事件
        btnCopy.setOnClickListener {
            // Copy and delete work on any selected view type. With nothing selected, the let block
            // is skipped and the click does nothing.
            val selectedView = templateView.currentSelectedView
            selectedView?.let { templateView.copyView(it) }
        }

        btnDelete.setOnClickListener {
            val selectedView = templateView.currentSelectedView
            selectedView?.let { templateView.removeTemplateView(it) }
        }

        // The toggle applies only to images. The label is updated after the flag changes, so it
        // always names the next action.
        btnSetFrame.setOnClickListener {
            val selectedView = templateView.currentSelectedView
            if (selectedView is PuzzleImageView) {
                if(selectedView.isPhotoFrame){
                    ErrorLogger.log("已取消设为相框")
                    selectedView.markAsImage()
                }else{
                    ErrorLogger.log("已设为相框")
                    selectedView.markAsPhotoFrame()
                }
                updateFrameButtonText(selectedView.isPhotoFrame)
            }
        }

        btnFilter.setOnClickListener {
            showPhotoFilterSheet()
        }

        btnOpacity.setOnClickListener {
            showImageTransparentSheet()
        }

        // On touch down a preview without intensity is shown. When seeking stops, only the
        // normalized intensity is stored on the view. Re-rendering with the filter happens in
        // onTouchUp through refreshFilteredImage.
        photoFilterBar.setEventListener(object : PhotoFilterBar.FilterListener{

            override fun onStopSeeking(seekBar: IndicatorSeekBar) {
                // Progress is divided by 100, e.g. 75 becomes 0.75, which is the scale
                // showPhotoFilterSheet multiplies back by 100.
                val normalized = seekBar.progressFloat / 100f

                // 只更新滤镜强度参数
                val selectedView = templateView.currentSelectedView
                if (selectedView is PuzzleImageView) {
                    selectedView.filterIntensity = normalized
                }
            }

            override fun onTouchUp() {
                val selectedView = templateView.currentSelectedView
                if (selectedView is PuzzleImageView) {
                    selectedView.refreshFilteredImage()
                }
            }

            override fun onTouchDown() {
                val selectedView = templateView.currentSelectedView
                if (selectedView is PuzzleImageView) {
                    selectedView.refreshPreviewWithoutIntensity()
                }
            }

        })

        // A new text view holding the hint string is added on every click, then the text sheet is
        // shown.
        btnAddTextTemplate.setOnClickListener {
            showTextHint()
            textFragment?.show()
        }

        ivCloseKeyboard.setOnClickListener {
            hideKeyboard()
        }

        // Every onTextChanged copies the whole text to the selected text view. With no text view
        // selected, the edit stays only in editText.
        editText.addTextChangedListener(object : TextWatcherAdapter() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 实时同步到指定的TextWidgetView
                val targetTextView = templateView.currentSelectedTextView
                targetTextView?.setText(s.toString())
            }
        })

        // 监听软键盘显示/隐藏布局变化
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            if(!etCanvasSize.isFocused && !etTextTemplateEditor.isFocused){
                // 获取根视图可见区域
                val rect = Rect()
                window.decorView.getWindowVisibleDisplayFrame(rect)
                // 当前可见区域高度
                val visibleHeight = rect.height()
                if (lastWindowHeight == 0) {
                    lastWindowHeight = visibleHeight
                } else if(lastWindowHeight != visibleHeight) {
                    softInputAdjustContentLayout.visibility = View.VISIBLE
                    softInputAdjustContentLayout.setPadding(0,0,0,lastWindowHeight-visibleHeight)
                }else{
                    softInputAdjustContentLayout.visibility = View.GONE
                    softInputAdjustContentLayout.setPadding(0,0,0,0)
                }
            }
        }
        // Attached to the decor view, so the listener runs on every layout pass of the window for
        // the activity's lifetime.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // 图片按钮点击事件
        btnAddImage.setOnClickListener {
            // The size check runs only after the picker returns. Images picked while no canvas
            // size is set are dropped with a message, and an empty selection adds nothing.
            PhotoPicker.pick(this, 9) { result ->
                if (!templateView.hasValidSize()) {
                    ErrorLogger.log(getString(R.string.please_setup_template_size))
                    return@pick
                }
                val list = result.selectedItems
                if (list.isNotEmpty()) {
                    templateView.addImages(list)
                    photoFilterFragment?.scrollToFilter("")
                }
            }
        }

        // 贴纸按钮点击事件
        btnAddSticker.setOnClickListener {
            stickerFragment?.showSheet(false)
        }

        // Clicks on the container and on bottomTapArea both call onBlankAreaTouched to clear the
        // selection.
        clTemplateEditorContainer.setOnClickListener {
            templateView.onBlankAreaTouched()
        }
        // 点击底部空白区域
        bottomTapArea.setOnClickListener {
            // 取消选中
            templateView.onBlankAreaTouched()
        }
    }

    /**
     * Does nothing while photoFilterBehavior is still null, before preLoadFragments has run.
     */
    private fun hidePhotoFilterSheet(){
        photoFilterBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun initViews() {
        // 初始化TemplateUploadPresenter
        uploadPresenter.attach(this)
    }

    /**
     * The order matters here. Add buttons are hidden first, and setupBottomNavigation selects tab
     * 0, whose branch only toggles views, before preLoadFragments creates the sheets that the text
     * and sticker tabs use. The toolbar text and canvas size are posted, so they run after the
     * views have been laid out.
     */
    override fun initParams() {
        hideCatButtons()
        // 设置编辑面板
        setupEditPanel()
        // 设置底部导航
        setupBottomNavigation()
        preLoadFragments()
        editPanelToolbar.post {
            editPanelToolbar.setButtonText("上传模板")
        }
        flTemplateContainer.post {
            // Same size as the TemplateSizeDialog default in preLoadFragments. Both values must
            // change together, or the dialog and the canvas would start out of step.
            templateView.setTemplateSize(Size(1242, 1656))
        }
    }

    /**
     * The text view is added to the canvas, then the text sheet opens.
     */
    private fun showTextHint() {
        templateView?.addText(getString(R.string.text_input_hint))
        textFragment?.show()
    }

    /**
     * Each branch shows exactly one of the size container, the background container or one add
     * button, and hides the rest.
     */
    private fun setupBottomNavigation() {
        bottomNavigationBar.apply {
            setTabs(bottomNavItems) { _, position ->
                when(position){
                    0 -> {
                        // 画布尺寸
                        flTemplateSizeLayout.visibility = View.VISIBLE
                        flBackgroundLayout.visibility = View.GONE
                        btnAddImage.visibility = View.GONE
                        btnAddTextTemplate.visibility = View.GONE
                        btnAddSticker.visibility = View.GONE
                    }
                    1 -> {
                        // 图片
                        flTemplateSizeLayout.visibility = View.GONE
                        flBackgroundLayout.visibility = View.GONE
                        btnAddImage.visibility = View.VISIBLE
                        btnAddTextTemplate.visibility = View.GONE
                        btnAddSticker.visibility = View.GONE
                    }
                    2 -> {
                        // 文字
                        flTemplateSizeLayout.visibility = View.GONE
                        flBackgroundLayout.visibility = View.GONE
                        btnAddImage.visibility = View.GONE
                        btnAddTextTemplate.visibility = View.VISIBLE
                        btnAddSticker.visibility = View.GONE
                        // Every selection of the text tab adds another hint text view to the
                        // canvas.
                        showTextHint()
                        textFragment?.show()
                    }
                    3 -> {
                        // 展示贴纸
                        flTemplateSizeLayout.visibility = View.GONE
                        flBackgroundLayout.visibility = View.GONE
                        btnAddSticker.visibility = View.VISIBLE
                        btnAddImage.visibility = View.GONE
                        btnAddTextTemplate.visibility = View.GONE
                        // Opens the sticker sheet with true. The selection handler and
                        // btnAddSticker pass false.
                        stickerFragment?.showSheet(true)
                    }
                    4 -> {
                        // 背景
                        flTemplateSizeLayout.visibility = View.GONE
                        flBackgroundLayout.visibility = View.VISIBLE
                        btnAddImage.visibility = View.GONE
                        btnAddSticker.visibility = View.GONE
                        btnAddTextTemplate.visibility = View.GONE
                    }
                }
            }
            select(0)
        }
    }

    private fun setupEditPanel() {
        llTextInputPanel.apply {
            // 白色背景，顶部两角为20dp圆角，底部为直角
            val drawable = GradientDrawable().apply {
                // GradientDrawable reads eight values as x/y radius pairs: top-left, top-right,
                // bottom-right, bottom-left. So only the first four values round the corners.
                cornerRadii = floatArrayOf(
                    DensityUtil.dp(20f), DensityUtil.dp(20f),
                    DensityUtil.dp(20f), DensityUtil.dp(20f),
                    0f, 0f,
                    0f, 0f
                )
                setColor(ColorUtil.getColor(this@TemplateEditorActivity, R.color.white))
            }
            background = drawable
        }

        // The input field gets its own background with all four corners rounded to 10dp.
        editText.background = GradientUtils.createRoundedDrawable(
            ColorUtil.getColor(
                this@TemplateEditorActivity,
                R.color.editTextBg
            ), DensityUtil.dp(10f)
        )
    }

    /**
     * Builds each sheet once and keeps it for the activity's lifetime. The show and hide helpers
     * and the canvas handlers later reach them only through the nullable fields set here.
     */
    private fun preLoadFragments() {
        templateSizeDialog = TemplateSizeDialog.Builder()
            .setDefaultSize(Size(1242, 1656))
            .setContainerId(R.id.flTemplateSizeContainer)
            .setOnSizeSelected {
                // A chosen size is applied directly, with no check, since this is how a valid size
                // gets set.
                templateView.setTemplateSize(it)
            }.show(supportFragmentManager)

        // Color, texture and image handlers each check for a valid canvas size first and log a
        // message instead of changing the background.
        backgroundPicker =
            BackgroundPicker.Builder().setContainerId(R.id.flBackgroundContainer)//设置用于承载 BottomSheet 的容器 View ID
                .enableColorTab()//启用纯色Tab
                .setOnColorSelected { colorBean ->
                    if(!templateView.hasValidSize()){
                        ErrorLogger.log(getString(R.string.please_setup_template_size))
                        return@setOnColorSelected
                    }
                    templateView.setBackgroundColor(colorBean.color)
                }.setOnTextureSelected { bean ->
                    // 背景纹理需要先设置尺寸
                    if(!templateView.hasValidSize()){
                        ErrorLogger.log(getString(R.string.please_setup_template_size))
                        return@setOnTextureSelected
                    }
                    templateView.setBackgroundTexture(bean)
                }.setOnImagePick {
                    // 图片背景需要先设置尺寸
                    if(!templateView.hasValidSize()){
                        ErrorLogger.log(getString(R.string.please_setup_template_size))
                        return@setOnImagePick
                    }
                    // The picker runs inside lifecycleScope, so the coroutine ends with the
                    // activity's lifecycle.
                    lifecycleScope.launch {
                        PhotoPicker.pick(this@TemplateEditorActivity, 1) { result ->
                            val selected = result.selectedItems
                            // An empty pick leaves the background unchanged. Otherwise only the
                            // first item's path is used.
                            if (selected.isEmpty()) return@pick
                            val image = selected.first()
                            templateView.setBackgroundImage(image.path)
                        }
                    }
                }.setOnClose {
                    // Closing the picker redraws the background with what the canvas currently
                    // holds.
                    templateView.invalidateBackground()
                }.show(supportFragmentManager)

        // The cast requires the layout to give photoFilterBottomSheet a BottomSheetBehaviorFix.
        // The sheet is hideable, does not fit to contents and starts hidden until a button expands
        // it.
        photoFilterBehavior = (BottomSheetBehavior.from<ViewGroup>(photoFilterBottomSheet) as BottomSheetBehaviorFix<ViewGroup>).apply {
            isFitToContents = false
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        photoFilterFragment = FilterFragment.Builder().setShowDismissButton().build()
        val filterTransaction = supportFragmentManager.beginTransaction()
        filterTransaction.add(R.id.flPhotoFilterFragmentContainer, photoFilterFragment!!)
        filterTransaction.commit()

        // Same setup as the filter sheet: hideable, not fit to contents and hidden until
        // showImageTransparentSheet expands it.
        imageTransparentBehavior = (BottomSheetBehavior.from<ViewGroup>(imageTransparentBottomSheet) as BottomSheetBehaviorFix<ViewGroup>).apply {
            isFitToContents = false
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        imageTransparentFragment = TransparentFragment.create()
        val transparentTransaction = supportFragmentManager.beginTransaction()
        transparentTransaction.add(R.id.flImageTransparentContainer, imageTransparentFragment!!)
        transparentTransaction.commit()

        // Every style callback acts on currentSelectedTextView at the time it fires. Closing the
        // sheet calls showTextEditor, which focuses editText and opens the keyboard.
        textFragment = CustomTextSheet.Builder()
            .setOnClose {
                showTextEditor()
            }.setOnFontSelected { font ->
                templateView.currentSelectedTextView?.changeFont(font)
            }.setOnColorSelected { colorBean ->
                templateView.currentSelectedTextView?.setTextColor(colorBean.color)
            }.setOnSpacingChanged {
                templateView.currentSelectedTextView?.setLetterSpacing(it)
            }.setOnAlphaChanged { alpha ->
                templateView.currentSelectedTextView?.let {
                    // Alpha is written to both the text model and the view, so the stored data and
                    // the display show the same value.
                    it.textModel.alpha = alpha
                    it.alpha = alpha
                }
            }.setOnStyleChanged {
                templateView.currentSelectedTextView?.setTextMode(it)
            }.setOnAlignChanged {
                templateView.currentSelectedTextView?.setTextAlign(it)
            }.build(supportFragmentManager, R.id.llTextFragmentContainer, textBottomSheet)

        // A sticker picked from the sheet is added directly, and files from the photo picker are
        // each added as a sticker. Alpha changes go to the selected sticker, and the confirm
        // callback only logs.
        stickerFragment = StickerSheetFragment.Builder()
            .withConfirmCallback {
                ErrorLogger.log("跳转到素材商店")
            }.withStickerCallback {
                templateView.addSticker(it)
            }.withAddCallback {
                PhotoPicker.pick(this, 9) { result ->
                    result.selectedItems.forEach {
                        templateView.addStickerFromFile(it.path)
                    }
                }
            }.withChangedCallback {
                templateView.setSelectedStickerAlpha(it)
            }.show(supportFragmentManager, R.id.llStickerFragmentContainer, stickerBottomSheet)
    }

    private fun hideTransparentSheet(){
        imageTransparentBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * The bar shows only for an image with a source path, using its stored intensity times 100
     * (0.6 shows 60). Otherwise it is INVISIBLE, which keeps its space, unlike the GONE used on
     * selection.
     */
    private fun showPhotoFilterSheet() {
        val selectedView = templateView.currentSelectedView
        if (selectedView is PuzzleImageView && selectedView.hasSourcePath()) {
            photoFilterBar.visibility = View.VISIBLE
            photoFilterBar.setProgress(selectedView.filterIntensity * 100)
        } else {
            photoFilterBar.visibility = View.INVISIBLE
        }
        photoFilterBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * The keyboard is posted so it opens after requestFocus has taken effect. The typeface and
     * text come from the selected text view's model, and the cursor goes to the end.
     */
    private fun showTextEditor() {
        editText.requestFocus()
        editText.post {
            KeyboardUtils.showKeyboard(this@TemplateEditorActivity, editText)
        }
        val targetTextView = templateView.currentSelectedTextView
        if (targetTextView != null) {
            val textModel = targetTextView.textModel
            editText.typeface = textModel.loadTypeface()
            EditTextUtil.setTextSafely(editText,textModel.text)
            EditTextUtil.moveCursorToEnd(editText)
        }
    }

    private fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * The sheet's progress is set from the selected image's alpha before expanding. For any other
     * selection, it opens with whatever it showed last.
     */
    private fun showImageTransparentSheet() {
        val selectedView = templateView.currentSelectedView
        if (selectedView is PuzzleImageView) {
            imageTransparentFragment?.setProgress(selectedView.imageViewAlpha)
        }
        imageTransparentBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideCatButtons() {
        // 隐藏所有CatButton
        btnAddSticker.visibility = View.GONE
        btnAddTextTemplate.visibility = View.GONE
        btnAddImage.visibility = View.GONE
    }

    /**
     * Label for the frame toggle: one text when the image is a frame, the other when it is not.
     */
    private fun updateFrameButtonText(isFrame: Boolean) {
        tvBtnSetFrame.text = if (isFrame) {
            "取消设置"
        } else {
            "设为相框"
        }
    }

    /**
     * A new filter always resets the bar to 100. The view's stored filterIntensity is left as it
     * was until the next onStopSeeking.
     */
    private fun applyFilter(filter: Filter) {
        photoFilterBar.visibility = View.VISIBLE
        photoFilterBar.setProgress(100f)

        val selectedView = templateView.currentSelectedView
        if (selectedView is PuzzleImageView) {
            selectedView.setFilter(filter)
        }
    }

    /**
     * Progress is divided by 100 for setImageAlpha, e.g. 50 gives 0.5. This runs on every seek
     * step, so the image alpha changes live, and only image views are affected.
     */
    override fun onSeeking(seekParams: SeekParams) {
        // 直接映射到PuzzleImageView的imageAlpha (0-1)
        val alpha = seekParams.progressFloat / 100f
        templateView?.currentSelectedView?.let { currView ->
            if (currView is PuzzleImageView) {
                currView.setImageAlpha(alpha)
            }
        }
    }

    override fun dismissDialog() {
        loadingDialog?.dismiss()
    }

    override fun onUploadSuccess() {
        ErrorLogger.log("模板上传成功")
    }

    /**
     * Each call creates a new dialog and replaces the reference kept for dismissDialog.
     */
    override fun showLoading(message: String) {
        loadingDialog = DialogFactory.createLoadingDialog(this,message)
    }

    override fun onFilterChanged(filter: Filter) {
        applyFilter(filter)
    }

    override fun onConfirm() {
        // 关闭滤镜面板
        hidePhotoFilterSheet()
    }
    /**
     * Only logs a message. No filter state changes.
     */
    override fun onReset() {
        ErrorLogger.log("打开更多滤镜界面")
    }

    /**
     * The preview without intensity is refreshed before the filter is reset, and the bar is made
     * INVISIBLE until another filter is chosen.
     */
    override fun onClear() {
        val selectedView = templateView.currentSelectedView
        if (selectedView is PuzzleImageView) {
            selectedView.refreshPreviewWithoutIntensity()
            selectedView.resetFilter()
        }
        photoFilterBar.visibility = View.INVISIBLE
    }

    override fun onClose() {
        hideTransparentSheet()
    }

    /**
     * Left empty: the alpha is applied live in onSeeking, so the start and stop of a seek need no
     * action.
     */
    override fun onSeekStarted(seekBar: IndicatorSeekBar) {

    }


    override fun onSeekStopped(seekBar: IndicatorSeekBar) {

    }



    override fun onBackPressed() {
        // A second back press within 2000 ms exits. Otherwise the press time is stored and a hint
        // is shown. The toolbar's position 0 goes through here too, so it follows the same
        // double-press rule. Since lastBackPressTime starts at 0, the first press always shows the
        // hint.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed()
        } else {
            lastBackPressTime = System.currentTimeMillis()
            ErrorLogger.log("再按一次返回退出")
        }
    }

}
