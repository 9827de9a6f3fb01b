/*
 * Hosts an editable template canvas that sizes itself to a template's aspect ratio inside its
 * parent, keeps a background layer at child index 0, and stacks text, sticker and image widgets
 * above it in child order. The selection is held in currentSelectedView, and selectView and
 * clearSelection make only that widget editable. Touch, click and frame-button callbacks from the
 * widgets come back here to move, copy, delete, reorder or lock the selection, and a lazily built
 * floating action panel offers the same layer, copy and lock actions. setTemplateSize must run
 * while the view has a parent before templateData, scaling or centring give meaningful results,
 * and exportImage writes the current drawing to a PNG file.
 */
package com.evrovex.puzzle.widget.puzzle

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import canvas.CanvasView
import canvas.EditableView
import canvas.SelectableView
import com.kuxin.puzzle.R
import app.widget.WidgetData
import frame.FrameView.StickerAction
import media.MediaItem
import app.util.ErrorLogger
import model.BackgroundItem
import model.StickerItem
import app.canvas.BackgroundElement
import app.canvas.ImageElement
import app.canvas.IntSize
import app.canvas.TemplateInfo
import app.canvas.ResourceBitmap
import app.canvas.StickerModel
import app.canvas.TextModel
import app.widget.FloatingActionPanel
import app.helper.GestureMath
import app.helper.ResourceFileManager
import app.helper.UuidUtil
import app.helper.ViewCapture
import puzzle.widget.BackgroundListener
import puzzle.widget.BackgroundView
import puzzle.widget.EditorListener
import puzzle.widget.PuzzleImageView
import puzzle.widget.StickerView
import puzzle.widget.TextWidgetView
import java.io.File
import java.io.FileOutputStream

/**
 * Each widget created here gets this view as its listener, so the overridden CanvasView callbacks
 * (onClick, onDrag, onAction and the rest) arrive here for every child.
 */
class TemplateEditorView(
    context: Context,
    attrs: AttributeSet?
) : CanvasView(context, attrs), BackgroundListener {

    /**
     * Created once by createBackground and kept at child index 0; the layer methods treat the slot
     * just above it as the lowest allowed position.
     */
    private var backgroundView: BackgroundView? = null

    // 当前选中的控件
    var currentSelectedView: EditableView? = null

    /**
     * Gets selection, removal and double-tap notifications; every call is skipped while it is
     * null.
     */
    private var eventListener: EditorListener? = null

    fun setEventListener(listener: EditorListener) {
        eventListener = listener
    }

    /**
     * Stays 0x0 until setTemplateSize runs, so widgets added before then are centred at (0, 0).
     */
    private var canvasSize: Size = Size(0, 0)

    /**
     * Ratio of on-screen canvas width to template width; it stays 1 until setTemplateSize runs,
     * and addImages copies it into each new image.
     */
    private var scale = 1f

    /**
     * Fits the template ratio into the parent. For a 1080x1920 template the ratio is 0.5625; if
     * fitSize gives a 540x960 canvas, scale becomes 540 / 1080 = 0.5. The background is created
     * only on the first call, and later calls just tell it the new container size.
     */
    fun setTemplateSize(size: Size) {
        this.templateSize = size
        val templateRatio = this.templateSize?.let { 1.0f * it.width / it.height }!!
        canvasSize = GestureMath.fitSize(parentSize.width, parentSize.height, templateRatio)
        applySize(canvasSize)
        if (backgroundView == null) {
            createBackground()
        }
        backgroundView?.widgetData?.updateContainerSize(canvasSize)
        // 在画布宽度上的缩放比例相同
        scale = 1.0f * canvasSize.width / this.templateSize!!.width
    }

    /**
     * Throws if the view has no parent or the parent is not a ViewGroup, so every caller of
     * setTemplateSize and setupFloatingActionBar needs the view already added to a layout.
     */
    private val parentSize: Size
        get() {
            val view = this.parent as ViewGroup
            return Size(view.width, view.height)
        }

    /**
     * False while no template size is set or when either dimension is zero.
     */
    fun hasValidSize(): Boolean {
        return (this.templateSize?.width ?: 0) != 0 && (this.templateSize?.height ?: 0) != 0
    }


    /**
     * Narrows an EditableView to SelectableView, giving null for types such as the background that
     * do not support moving.
     */
    fun asSelectableView(view: EditableView) : SelectableView?{
        return if (view is SelectableView) {
            view
        } else {
            null
        }
    }

    /**
     * Tells a selectable widget that the touch ended; does nothing for null or non-selectable
     * views.
     */
    fun finishEditing(view: EditableView?) {
        view?.let {
            asSelectableView(it)?.onTouchReleased()
        }
    }

    /**
     * Reassigning layoutParams, rather than only mutating them, makes the view request a new
     * layout; it needs layoutParams to be non-null.
     */
    fun applySize(size: Size) {
        val layoutParams = this.layoutParams
        layoutParams.width = size.width
        layoutParams.height = size.height
        this.layoutParams = layoutParams
    }

    /**
     * Reapplies the stored canvas size in case setTemplateSize ran before attachment, then wires
     * the action panel, which needs the parent that now exists.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applySize(canvasSize)
        setupFloatingActionBar()
    }

    // --------------------------------------------------------------------------------------------
    // 控件移动事件
    // --------------------------------------------------------------------------------------------
    fun translateView(view: EditableView?, dx: Float, dy: Float) {
        // dx and dy are raw screen-pixel deltas and are passed to the widget unchanged.
        view?.let { asSelectableView(it)?.moveBy(dx, dy) }
    }


    // --------------------------------------------------------------------------------------------
    // 浮动操作条
    // --------------------------------------------------------------------------------------------
    private val floatingActionBarItems: List<FloatingActionPanel.ActionItem> by lazy {
        // Item codes are what the click listener in setupFloatingActionBar switches on; the lock
        // entry's icon and label are swapped later by updateLockButton.
        listOf(
            FloatingActionPanel.ActionItem(
                R.drawable.ic_lock,
                "锁定",
                FloatingActionPanel.ActionType.ACTION_LOCK_OR_UNLOCK.code
            ),
            FloatingActionPanel.ActionItem(
                R.drawable.ic_move_top,
                context.getString(R.string.move_top),
                FloatingActionPanel.ActionType.ACTION_MOVE_TOP.code
            ),
            FloatingActionPanel.ActionItem(
                R.drawable.ic_move_up,
                context.getString(R.string.move_up),
                FloatingActionPanel.ActionType.ACTION_MOVE_UP.code
            ),
            FloatingActionPanel.ActionItem(
                R.drawable.ic_move_down,
                context.getString(R.string.move_down),
                FloatingActionPanel.ActionType.ACTION_MOVE_DOWN.code
            ),
            FloatingActionPanel.ActionItem(
                R.drawable.ic_move_bottom,
                context.getString(R.string.move_bottom),
                FloatingActionPanel.ActionType.ACTION_MOVE_BOTTOM.code
            ),
            FloatingActionPanel.ActionItem(
                R.drawable.ic_copy_floating_action,
                context.getString(R.string.text_copy),
                FloatingActionPanel.ActionType.ACTION_COPY.code
            ),
        )
    }

    /**
     * Starts invisible and is shown only when an EDIT frame button attaches it to a widget.
     */
    private val floatingActionBar: FloatingActionPanel by lazy {
        FloatingActionPanel(context).apply {
            visibility = View.INVISIBLE
            setItems(floatingActionBarItems)
        }
    }

    /**
     * Runs on every attach, so the listener and the parent click handler are set again each time.
     */
    fun setupFloatingActionBar() {
        floatingActionBar.onItemClickListener = listener@{ item ->
            when (item.action) {
                // Photo-frame images are forced to non-interactive and the button to its false
                // state; for any other selection the interactive flag is toggled and the button
                // follows the new value.
                FloatingActionPanel.ActionType.ACTION_LOCK_OR_UNLOCK.code -> {
                    val selectedPuzzleImage = currentSelectedPuzzleImageView
                    if (selectedPuzzleImage != null) {
                        if (selectedPuzzleImage.getIsPhotoFrame()) {
                            updateLockButton(false)
                            selectedPuzzleImage.setInteractiveState(false)
                            ErrorLogger.log("相框状态默认为不可交互，锁定状态不支持更改")
                            return@listener
                        }
                    }
                    currentSelectedView?.apply {
                        setInteractiveState(!getInteractiveState())
                        updateLockButton(getInteractiveState())
                    }
                }
                FloatingActionPanel.ActionType.ACTION_MOVE_TOP.code -> {
                    // The layer moves cast the selection to View, so every EditableView used here
                    // must also be a View.
                    currentSelectedView?.let {
                        moveToTopLayer(it as View)
                    }
                }
                FloatingActionPanel.ActionType.ACTION_MOVE_UP.code -> {
                    currentSelectedView?.let {
                        moveUpLayer(it as View)
                    }
                }
                FloatingActionPanel.ActionType.ACTION_MOVE_DOWN.code -> {
                    currentSelectedView?.let {
                        moveDownLayer(it as View)
                    }
                }
                FloatingActionPanel.ActionType.ACTION_MOVE_BOTTOM.code -> {
                    currentSelectedView?.let {
                        moveToBottomLayer(it as View)
                    }
                }

                FloatingActionPanel.ActionType.ACTION_COPY.code -> {
                    currentSelectedView?.let {
                        copyView(it)
                    }
                }

            }
        }
        (parent as ViewGroup).setOnClickListener {
            onBlankAreaTouched()
        }
    }

    // --------------------------------------------------------------------------------------------
    // 手势事件
    // --------------------------------------------------------------------------------------------
    private var lastTouchX = 0f

    private var lastTouchY = 0f

    /**
     * Set once a move is no longer a tap, and reset on every UP.
     */
    private var isDragging = false

    private var touchDownTime: Long = 0


    /**
     * Always consumes the gesture so MOVE and UP keep arriving. A DOWN then UP with no qualifying
     * move counts as a blank-area tap and clears the selection; a drag ends with finishEditing on
     * the selection.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 记录第一个手指的初始位置
                lastTouchX = event.rawX
                lastTouchY = event.rawY
                touchDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                if (isDragging) {
                    finishEditing(currentSelectedView)
                } else {
                    onBlankAreaTouched()
                }
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - lastTouchX
                val dy = event.rawY - lastTouchY
                translateView(currentSelectedView, dx, dy)
                // The tap test compares the previous and current positions with the down time;
                // once it fails, the gesture is a drag for the rest of the touch.
                if (!GestureMath.isTap(
                        lastTouchX,
                        lastTouchY,
                        event.rawX,
                        event.rawY,
                        touchDownTime
                    )
                ) {
                    isDragging = true
                }
                // 更新触摸位置
                lastTouchX = event.rawX
                lastTouchY = event.rawY
            }
        }
        return true
    }

    // --------------------------------------------------------------------------------------------
    // 控件选中
    // --------------------------------------------------------------------------------------------
    fun selectView(view: EditableView): EditableView {
        // Every other editable child is set non-editable, so at most one widget shows as editable
        // after this call.
        currentSelectedView = view
        // 仅当前选中的控件处于可编辑状态
        for (child in children) {
            if (child is EditableView) {
                child.setEditable(child == view)
            }
        }
        return view
    }


    // 清除选中的控件
    fun clearSelection() {
        currentSelectedView = null
        for (child in children) {
            if (child is EditableView) {
                child.setEditable(false)
            }
        }
        // The panel is hidden here as well, so any path that clears the selection also hides the
        // actions.
        floatingActionBar.fadeOut()
    }

    // 置顶
    fun moveToTopLayer(view: View) {
        // After removeView, childCount is one less, so adding at childCount puts the view last, on
        // top. With 5 children and the view at 2, it goes to index 4.
        val index = children.indexOf(view)
        if (childCount - 1 == index) {
            ErrorLogger.log("已经置顶了")
            return
        }
        removeView(view)
        addView(view, childCount)
    }

    // 上移一层
    fun moveUpLayer(view: View) {
        // The removal shifts later children down one, so inserting at index + 1 puts the view just
        // above its former upper neighbour.
        val index = children.indexOf(view)
        if (index == childCount - 1) {
            ErrorLogger.log("已经在最上层了")
            return
        }
        removeView(view)
        addView(view, index + 1)
    }

    // 下移一层
    fun moveDownLayer(view: View) {
        // The lowest slot a widget may take is the one right above the background, or 0 when there
        // is no background.
        val backgroundIndex = backgroundView?.let { children.indexOf(it) + 1 } ?: 0
        val index = children.indexOf(view)
        if (index == backgroundIndex) {
            ErrorLogger.log("已经在最下层了")
            return
        }
        removeView(view)
        addView(view, index - 1)
    }

    // 置底
    fun moveToBottomLayer(view: View) {
        val backgroundIndex = backgroundView?.let { children.indexOf(it) + 1 } ?: 0
        if (backgroundIndex == children.indexOf(view)) {
            ErrorLogger.log("已经置底了")
            return
        }
        removeView(view)
        addView(view, backgroundIndex)
    }

    /**
     * Builds data from the EditableView children in child order, bottom layer first, and skips
     * children without widget data; it needs templateSize to be set.
     */
    val templateData: TemplateInfo
        get() {
            val templateViews = ArrayList<EditableView>()
            for (child in children) {
                if (child is EditableView && child.getWidgetData() != null) {
                    templateViews.add(child)
                }
            }
            val models = ArrayList<WidgetData>(templateViews.size)
            for (view in templateViews) {
                val data = view.getWidgetData()!!
                models.add(data)
            }
            return TemplateInfo(
                "",
                IntSize(templateSize!!.width, templateSize!!.height),
                models
            )
        }

    /**
     * The listener is told before removal, while the view is still a child; non-View arguments are
     * ignored.
     */
    fun removeTemplateView(view: EditableView) {
        if (view is View) {
            eventListener?.onViewRemoved(view)
            removeView(view)
        }
    }

    // 导出图片
    fun exportImage(onCompleted: (file: File) -> Unit) {
        // Clearing the selection first and posting the capture lets the deselected state be
        // applied before the view is drawn to a bitmap; the callback then runs on the main thread
        // with the written file.
        clearSelection()
        post {
            val file = ResourceFileManager.getImageFileById(
                context,
                "${UuidUtil.generateUuid(16)}.png"
            )
            val bitmap: Bitmap = ViewCapture.captureView(this)
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }

            onCompleted.invoke(file)
        }
    }

    /**
     * Selectable widgets become the selection and are reported; a background click clears the
     * selection. In every case the action panel is hidden.
     */
    override fun onClick(view: EditableView) {
        // 点击了可编辑的控件
        if (view is SelectableView) {
            val selectable: EditableView = selectView(view)
            eventListener?.onViewSelected(selectable)
        } else if (view is BackgroundView) {
            onBlankAreaTouched()
        }
        floatingActionBar.fadeOut()
    }

    // 点击布局的空白区域
    fun onBlankAreaTouched() {
        // The listener receives the widget being deselected before clearSelection sets the field
        // to null.
        eventListener?.onSelectionCleared(currentSelectedView)
        floatingActionBar.fadeOut()
        clearSelection()
    }

    override fun onMoved(view: EditableView) {
        floatingActionBar.fadeOut()
    }

    override fun onDragEnd(view: EditableView) {
        finishEditing(currentSelectedView)
    }

    override fun onDoubleTap(view: EditableView) {
        eventListener?.onViewDoubleTapped(view)
    }


    /**
     * Moves the selection, not necessarily the view that reported the drag.
     */
    override fun onDrag(view: EditableView, dx: Float, dy: Float) {
        translateView(currentSelectedView, dx, dy)
    }

    /**
     * DELETE removes any widget, but notifies the listener and clears the field only when it is
     * the selection. EDIT attaches the action panel to the widget after syncing the lock button.
     * Other actions, such as scale and rotation, are ignored here.
     */
    override fun onAction(view: EditableView, button: StickerAction) {
        when (button) {
            StickerAction.DELETE -> {
                if (view == currentSelectedView) {
                    eventListener?.onViewRemoved(view)
                    currentSelectedView = null
                }
                removeView(view as View)
            }
            StickerAction.COPY -> {
                copyView(view)
            }
            StickerAction.EDIT -> {
                updateLockButton(view.getInteractiveState())
                floatingActionBar.attachTo(view as View, this)
            }
            else -> return
        }
    }

    /**
     * Each branch clears the selection, adds the duplicate on top of all children, and makes it
     * the reported selection; editing is switched on 100 ms later through postDelayed. Types other
     * than the three listed are not copied.
     */
    fun copyView(view: EditableView) {
        when (view) {
            is StickerView -> {
                clearSelection()
                val newView = view.duplicate()
                newView.forMakeTemplate = true
                newView.setListener(this)
                addView(newView)
                postDelayed({ newView.setEditable(true) }, 100)
                currentSelectedView = newView
                eventListener?.onViewSelected(newView)
            }

            is TextWidgetView -> {
                clearSelection()
                val newView = view.duplicate()
                newView.forMakeTemplate = true
                // Text duplicates get the same frame buttons that addText gives new text widgets.
                newView.setFrameButtons(textFrameButtons)
                newView.setListener(this)
                addView(newView)
                postDelayed({ newView.setEditable(true) }, 100)
                currentSelectedView = newView
                eventListener?.onViewSelected(newView)
            }

            is PuzzleImageView -> {
                clearSelection()
                val newView = view.copy()
                newView.setForMakeTemplate(true)
                newView.setListener(this)
                addView(newView)
                postDelayed({ newView.setEditable(true) }, 100)
                currentSelectedView = newView
                eventListener?.onViewSelected(newView)
            }

            else -> return
        }

    }

    /**
     * Has an empty body.
     */
    fun onViewIdle(view: EditableView) {}

    fun onEditorRefresh() {
        children.forEach { if (it is EditableView) it.refresh() }
    }

    /* ------------- add View to Canvas -------------- */

    fun addText(text: String) {
        // The model is centred on the canvas: on a 540x960 canvas, x = 270 and y = 480. Unlike
        // addImages, the listener is not told of the new selection.
        val textModel = TextModel(canvasSize)
        textModel.text = text
        // 放到画布的中央位置
        textModel.x = canvasSize.width * 0.5f
        textModel.y = canvasSize.height * 0.5f
        val textView = TextWidgetView(context, textModel)
        textView.forMakeTemplate = true
        textView.setEditable(true)
        textView.setListener(this)
        textView.setFrameButtons(textFrameButtons)
        clearSelection()
        currentSelectedView = textView
        addView(textView)
    }

    fun addSticker(sticker: StickerItem) {
        val stickerId = sticker.id
        Log.i(
            "wk",
            "addSticker(stickerId: ${stickerId}, stickerImgPath: ${sticker.getStickerFile(context).path}, stickerResUrl: ${sticker.url})"
        )
        // The model gets this view's current width and height, while the position uses canvasSize.
        val stickerModel = StickerModel(Size(width, height))
        stickerModel.name = sticker.id
        stickerModel.url = sticker.url
        stickerModel.filePath = sticker.getStickerFile(context).path
        stickerModel.sourceId = sticker.sourceId

        // 放到画布的中央位置
        stickerModel.x = canvasSize.width * 0.5f
        stickerModel.y = canvasSize.height * 0.5f

        val stickerView = StickerView(context, stickerModel)
        stickerView.forMakeTemplate = true
        stickerView.setListener(this)
        clearSelection()
        currentSelectedView = stickerView
        addView(stickerView)
    }

    /**
     * An empty list adds nothing and only clears the selection. Each image is centred by ratio and
     * scaled by scale; only the item equal to the last one is made editable, selected and
     * reported.
     */
    fun addImages(images: List<MediaItem>) {
        clearSelection()
        for (image in images) {
            val imageModel = ImageElement(canvasSize)
            imageModel.sourceName = ""
            imageModel.setUrl(image.path)
            imageModel.scaleX = scale
            // 放到画布的中央位置
            imageModel.ratioX = 0.5f
            imageModel.ratioY = 0.5f
            Log.i("wk", "addImage(imageId: ${imageModel.sourceName}, image: ${image.path})")
            val puzzleImageView = PuzzleImageView(context, imageModel)
            puzzleImageView.setForMakeTemplate(true)
            puzzleImageView.setIsSupportDragBorderChangeSize(true)
            puzzleImageView.setListener(this)
            // 仅最后一张图片处于可编辑状态
            puzzleImageView.setEditable(image == images.last())
            addView(puzzleImageView)

            if (image == images.last()) {
                currentSelectedView = puzzleImageView
                eventListener?.onViewSelected(puzzleImageView)
            }
        }
    }


    fun addStickerFromFile(filePath: String) {
        // Same steps as addSticker but from a plain file path, with no name, url or source id.
        val stickerModel = StickerModel(Size(width, height))
        stickerModel.filePath = filePath
        // 放到画布的中央位置
        stickerModel.x = canvasSize.width * 0.5f
        stickerModel.y = canvasSize.height * 0.5f

        val stickerView = StickerView(context, stickerModel)
        stickerView.forMakeTemplate = true
        stickerView.setListener(this)
        clearSelection()
        currentSelectedView = stickerView
        addView(stickerView)
    }


    /**
     * Does nothing unless the selection is a sticker.
     */
    fun setSelectedStickerAlpha(alpha: Float) {
        currentSelectedStickerView?.setStickerAlpha(alpha)

    }

    fun setBackgroundColor(color: String) {
        // The colour replaces a texture or picture.
        backgroundView?.reset()
        backgroundView?.setColor(color)
    }

    fun setBackgroundTexture(background: BackgroundItem) {
        // These background setters do nothing until createBackground has run.
        backgroundView?.setTexture(background)
    }

    fun setBackgroundImage(bgImgPath: String) {
        backgroundView?.setLocalImage(bgImgPath)
    }

    fun invalidateBackground() {
        backgroundView?.reset()
    }

    /**
     * A true state shows the lock icon and label, a false state the unlock ones.
     */
    fun updateLockButton(lockState: Boolean) {
        floatingActionBar.updateItem(
            FloatingActionPanel.ActionType.ACTION_LOCK_OR_UNLOCK.code,
            if (lockState) R.drawable.ic_lock else R.drawable.ic_un_lock,
            if (lockState) "锁定" else "解锁"
        )
    }

    fun createBackground() {
        // Inserted at index 0 with MATCH_PARENT so it fills the canvas under every widget, which
        // the downward layer moves depend on.
        backgroundView = BackgroundView(context, BackgroundElement(canvasSize))
        backgroundView!!.setListener(this)
        addView(
            backgroundView,
            0,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    /**
     * A new list of bitmaps is built on every access: delete at top left, edit at top right, scale
     * and rotation at bottom right.
     */
    private val textFrameButtons: List<ResourceBitmap>
        get() {
            return listOf(
                ResourceBitmap(
                    resources,
                    R.drawable.ic_frame_delete,
                    ResourceBitmap.Slot.INSTANCE.topLeft,
                    StickerAction.DELETE
                ),
                ResourceBitmap(
                    resources,
                    R.drawable.ic_frame_edit,
                    ResourceBitmap.Slot.INSTANCE.topRight,
                    StickerAction.EDIT
                ),
                ResourceBitmap(
                    resources,
                    R.drawable.ic_frame_scale_or_rotation,
                    ResourceBitmap.Slot.INSTANCE.bottomRight,
                    StickerAction.SCALE_AND_ROTATION
                )
            )
        }

    /**
     * These three getters give the selection only when it has the matching widget type, and null
     * otherwise.
     */
    val currentSelectedPuzzleImageView: PuzzleImageView?
        get() {
            if (currentSelectedView == null) {
                return null
            }
            return if (currentSelectedView is PuzzleImageView) currentSelectedView as PuzzleImageView? else null
        }

    val currentSelectedStickerView: StickerView?
        get() {
            if (currentSelectedView == null) {
                return null
            }
            return if (currentSelectedView is StickerView) currentSelectedView as StickerView? else null
        }

    val currentSelectedTextView: TextWidgetView?
        get() {
            if (currentSelectedView == null) {
                return null
            }
            return if (currentSelectedView is TextWidgetView) currentSelectedView as TextWidgetView? else null
        }

    /**
     * Null until setTemplateSize runs; hasValidSize guards against that, while setTemplateSize and
     * templateData dereference it with !!.
     */
    private var templateSize: Size? = null
}
