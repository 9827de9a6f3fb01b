/*
 * Hosts the editing canvas for collage layouts, templates and single-photo edits: it builds child
 * views from layout, template or photo data, keeps one current selection and one floating action
 * bar, and routes edits through undoManager. An undoable edit is wrapped by a capture call before
 * the change and a commit call after it, so each pair makes one history entry. Child order in this
 * FrameLayout is the drawing order, and the layer actions move a view by removing it and adding it
 * back at a new index. Sizing work runs in coroutines started with this view's launch, which first
 * wait on awaitLayoutSize or awaitCanvasSize. Touches over photo frames are watched in
 * onInterceptTouchEvent, so dragging from one frame onto another swaps their images.
 */
package com.evrovex.puzzle.widget.puzzle

import app.widget.FloatingActionPanel
import app.widget.FloatingActionPanel.ActionType
import media.MediaItem
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.text.Editable
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import androidx.core.view.children
import app.sticker.BaseStickerView
import canvas.CanvasView
import canvas.EditableView
import canvas.SelectableView
import com.kuxin.puzzle.R
import app.widget.WidgetData
import frame.FrameView
import app.editor.history.EditorHistoryRecorder
import com.google.gson.Gson
import kotlinx.coroutines.launch
import app.util.ErrorLogger
import model.BackgroundItem
import model.ColorItem
import model.Filter
import model.FontSpec
import model.StickerItem
import app.canvas.AspectRatio
import app.canvas.BackgroundElement
import app.canvas.ResourceBitmap
import app.canvas.ImageElement
import app.canvas.Widget
import app.canvas.TemplateInfo
import app.canvas.PhotoFrameModel
import app.canvas.StickerModel
import app.canvas.TextModel
import app.helper.GestureMath
import app.helper.ImageSizeUtil
import puzzle.widget.BackgroundListener
import puzzle.widget.BackgroundView
import puzzle.widget.EditorListener
import puzzle.widget.FlippableView
import puzzle.widget.LayoutPuzzleView
import puzzle.widget.PhotoFrameView
import puzzle.widget.PuzzleImageView
import puzzle.widget.StickerView
import puzzle.widget.TextWidgetView
import java.io.File

/**
 * Each child it creates gets this view through setListener, so the child's click, drag, touch and
 * action callbacks all arrive in the overrides below.
 */
class PuzzleEditorView(
  context: Context, attrs: AttributeSet?
) : CanvasView(context, attrs), BackgroundListener {
  /**
   * Records history for this view. captureWidgetModel/commitWidgetModel and
   * captureState/commitState must be called in pairs around a change, and
   * saveChildIndex/commitChildIndex around a reorder or removal.
   */
  private val undoManager = EditorHistoryRecorder(this)

  /**
   * Created on first read through the factory, which casts context to AppCompatActivity. The menus
   * read the selected tab from it.
   */
  private val viewModel by lazy(EditorViewModelFactory(context))

  /**
   * Built lazily, but init calls initFloatingBar, which reads it. So the bar exists from
   * construction and starts invisible.
   */
  private val floatingActionBar by lazy(FloatingActionBarFactory(context))

  init {
    initFloatingBar()
  }


  var editorListener: EditorListener? = null
  /**
   * Stores the listener and also forwards each undo/redo availability change from undoManager to
   * it. A listener assigned straight to editorListener does not get this hook.
   */
  fun registerEditorListener(listener: EditorListener) {
    this.editorListener = listener
    undoManager.stateListener = { canUndo, canRedo -> editorListener?.onUndoStateChanged(canUndo, canRedo) }
  }

  /**
   * Raw screen coordinates of the previous touch in onTouchEvent. Each MOVE uses the difference
   * from the last event, so drags are applied in small steps.
   */
  private var lastTouchX = 0f
  private var lastTouchY = 0f
  /**
   * Set once a MOVE is no longer a tap. At ACTION_UP it decides between committing a drag and
   * treating the touch as a blank click, and is then reset.
   */
  private var isDragging = false

  // 添加一个时间记录
  private var touchDownTime: Long = 0

  /**
   * Written by applyBackground; what is drawn is held by backgroundView.
   */
  var backgroundTexture: BackgroundItem? = null

  /**
   * Starts as white and is updated by applyBackgroundColor together with the colour set on
   * backgroundView.
   */
  var backgroundColor: ColorItem = ColorItem("#ffffff")

  /**
   * The single photo of photo-beauty mode, set by startPhotoBeauty. When it is non-null it sets
   * the floor for moveToBottom and moveDown, and it is part of the ratio and background undo
   * snapshots.
   */
  var currEditImage: PuzzleImageView? = null

  /**
   * Null means nothing is selected. The text and sticker edit methods reach it through the typed
   * getters currSelectedTextView and currentSelectedStickerView.
   */
  var currSelectedView: EditableView? = null

  /**
   * Set by startLayoutPuzzle, startPhotoBeauty or a template's BackgroundElement.
   * applyBackgroundColor and applyBackground use it with !!, so they throw while it is null.
   */
  var backgroundView: BackgroundView? = null
    public set

  /**
   * The width/height ratio of the collage grid. changeLayoutPuzzleRatio fits this view and the
   * background to it.
   */
  private var puzzleRatio = 1f

  /**
   * The grid of photo cells built by startLayoutPuzzle. While it is null, every layoutView?. call
   * below is skipped.
   */
  private var layoutView: LayoutPuzzleView? = null

  /**
   * Builds new ResourceBitmap instances on every read, so each text view gets its own list.
   */
  private val textFrameButtons: List<ResourceBitmap>
    get() {
      // Three corner buttons: delete at top-left, edit at top-right, and scale/rotate at
      // bottom-right. Their presses arrive in onAction.
      val slots = ResourceBitmap.Slot.INSTANCE
      return listOf(
        ResourceBitmap(resources, R.drawable.ic_frame_delete, slots.topLeft, FrameView.StickerAction.DELETE),
        ResourceBitmap(resources, R.drawable.ic_frame_edit, slots.topRight, FrameView.StickerAction.EDIT),
        ResourceBitmap(
          resources,
          R.drawable.ic_frame_scale_or_rotation,
          slots.bottomRight,
          FrameView.StickerAction.SCALE_AND_ROTATION
        )
      )
    }

  /**
   * If some PhotoFrameView is editable, only the first one found is affected; otherwise every
   * frame is. showSourceImages, clearFilters, setFilter and setFilterIntensity follow the same rule.
   */
  fun showFilteredImages() {
    val firstEditableFrame =
      children.firstOrNull { it is PhotoFrameView && it.isEditable } as? PhotoFrameView
    if (firstEditableFrame != null) {
      firstEditableFrame.showFilteredImage()
    } else {
      children.forEach { child ->
        if (child is PhotoFrameView) {
          child.showFilteredImage()
        }
      }
    }
    // Apart from the frame rule, the collage grid and the photo-beauty image are refreshed as well
    // whenever they exist.
    layoutView?.showFilteredImages()
    currEditImage?.refreshFilteredImage()
  }

  /**
   * Reuses the one floating bar: its items are replaced with the layer-order actions and it is
   * anchored to view. The EDIT corner button leads here.
   */
  fun showDefaultMenu(view: View) {
    floatingActionBar.itemList = FloatingActionPanel.createMoveActions(context)
    floatingActionBar.attachTo(view, this)
  }

  fun showMenuWithFilter(view: View) {
    // Filter mode is found by comparing the selected tab's title with the localized photo_filter
    // string. A null tab counts as not filter mode.
    val isFilter = viewModel.selectedTab?.title == context.getString(R.string.photo_filter)
    floatingActionBar.itemList = FloatingActionPanel.createEditActions(context, isFilter)
    floatingActionBar.attachTo(view, this)
  }

  fun showMenuWithoutFilter(view: View) {
    // Same tab test as showMenuWithFilter, but it builds the photo action set; onClick uses it for
    // a PhotoFrameView in editing mode.
    val isFilter = viewModel.selectedTab?.title == context.getString(R.string.photo_filter)
    floatingActionBar.itemList = FloatingActionPanel.createPhotoActions(context, isFilter)
    floatingActionBar.attachTo(view, this)
  }

  fun showSourceImages() {
    val firstEditableFrame =
      children.firstOrNull { it is PhotoFrameView && it.isEditable } as? PhotoFrameView
    if (firstEditableFrame != null) {
      firstEditableFrame.showSourceImage()
    } else {
      children.forEach { child ->
        if (child is PhotoFrameView) {
          child.showSourceImage()
        }
      }
    }
    layoutView?.showSourceImages()
    currEditImage?.refreshPreviewWithoutIntensity()
  }

  /**
   * 添加照片到画布
   */
  fun addPhoto(filePath: String) {
    // The model is sized to the canvas and centred on it. For example, a 1080x1440 view puts it at
    // (540, 720).
    val stickerElement = StickerModel(Size(width, height))
    stickerElement.filePath = filePath
    stickerElement.x = width / 2.0f
    stickerElement.y = height / 2.0f

    val baseStickerView: BaseStickerView = StickerView(context, stickerElement)
    // The old selection is cleared first so only the new sticker counts as selected. addView then
    // appends it as the last child, drawn above all others.
    clearSelection()
    floatingActionBar.fadeOut()
    layoutView?.resetSelection()

    currSelectedView = baseStickerView
    baseStickerView.setListener(this)
    addView(baseStickerView)

    // Recorded as an added widget after it is attached, so undo can remove it.
    undoManager.addWidget(baseStickerView)
  }

  /**
   * 按比例创建拼图布局和背景
   *
   * @param ratio      画布宽高比
   * @param layoutList 布局数据
   */
  fun startLayoutPuzzle(
    ratio: Float, layoutList: List<Widget>
  ) {
    // awaitLayoutSize suspends until sizes exist, so the grid is built at the fitted size;
    // changeLayoutPuzzleRatio then refits both the grid and the background.
    this@PuzzleEditorView.launch {
      puzzleRatio = ratio
      val fitSize = awaitLayoutSize()
      val content = LayoutPuzzleView(context, fitSize.width, fitSize.height)
      content.setData(layoutList)
      content.setListener(this@PuzzleEditorView)
      layoutView = content

      // The background is sized to the current view and added before the grid, so the grid is
      // drawn over it; changeLayoutPuzzleRatio later resizes it to the fitted box.
      val backgroundElement = BackgroundElement(Size(width, height))
      val background = BackgroundView(context, backgroundElement)
      background.setListener(this@PuzzleEditorView)
      backgroundView = background
      addView(backgroundView)
      // WRAP_CONTENT with centre gravity keeps the grid at its own size in the middle of this
      // view.
      val lp = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
      )
      lp.gravity = Gravity.CENTER
      addView(layoutView, lp)
      changeLayoutPuzzleRatio(ratio)
    }
  }

  /**
   * 添加贴纸到画布
   */
  fun addSticker(sticker: StickerItem) {
    // Works like addPhoto, but the model also keeps the sticker's id, url and source id, and its
    // file path comes from getStickerFile.
    val stickerElement = StickerModel(Size(width, height))
    stickerElement.name = sticker.id
    stickerElement.url = sticker.url
    stickerElement.filePath = sticker.getStickerFile(context).path
    stickerElement.sourceId = sticker.sourceId
    stickerElement.x = width / 2.0f
    stickerElement.y = height / 2.0f

    val baseStickerView: BaseStickerView = StickerView(context, stickerElement)
    clearSelection()
    floatingActionBar.fadeOut()
    layoutView?.resetSelection()

    currSelectedView = baseStickerView
    baseStickerView.setListener(this)
    addView(baseStickerView)

    undoManager.addWidget(baseStickerView)
  }


  /**
   * 添加真实美化图到画布
   */
  fun startPhotoBeauty(photoPath: String, filterId: String = "") {
    // Any exception is shown to the user. Views added before the failing step stay attached.
    this@PuzzleEditorView.launch {
      try {
        // 1. 等待容器尺寸就绪
        val canvasSize = awaitCanvasSize()
        // Both waits finish before any sizing. The photo is fitted to the canvas size, and this
        // view is then resized to that fitted box.
        awaitLayoutSize()

        // 2. 读取图片尺寸并计算适配显示
        val photoSize = ImageSizeUtil.getImageSize(File(photoPath))

        // Multiplying by 1.0f forces float division: a 3000x2000 photo gives 1.5, not 1.
        val fitSize =
          GestureMath.fitSize(canvasSize.width, canvasSize.height, photoSize.width * 1.0f / photoSize.height)
        setLayoutSize(fitSize.width, fitSize.height)

        // 3. 初始化背景图
        val backgroundElement = BackgroundElement(fitSize)
        backgroundView = BackgroundView(context, backgroundElement)
        backgroundView!!.setListener(this@PuzzleEditorView)
        // Index 0 puts the background under every existing child.
        addView(backgroundView, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // 4. 初始化图像元素
        val imageElement = ImageElement(fitSize).apply {
          url = photoPath
          fileName = filterId
          width = fitSize.width.toFloat()
          height = fitSize.height.toFloat()
          // The image fills the fitted box and is centred in it; for example, a 900x600 box puts
          // it at (450, 300). filterId is stored as fileName.
          x = fitSize.width / 2.0f
          y = fitSize.height / 2.0f
        }

        // 5. 创建并配置画布视图
        val puzzleImageView = PuzzleImageView(context, imageElement).apply {
          // Border dragging and interaction are turned off, so the photo stays fixed until
          // changeBackgroundRatio turns interaction back on.
          setIsSupportDragBorderChangeSize(false)
          setIsInteractive(false)
          setListener(this@PuzzleEditorView)
        }

        // Appended after the background at index 0, so it is drawn above it.
        currEditImage = puzzleImageView
        // 6. 添加到视图树
        addView(currEditImage)
      } catch (e: Exception) {
        // A null message becomes an empty string before it is logged.
        ErrorLogger.log(e.message ?: "")
      }
    }
  }

  /**
   * 添加文本到画布
   */
  fun addText(text: String) {
    // Centred like stickers. Unlike them, it gets corner buttons and its listener before it is
    // attached.
    val textElement =
      TextModel(Size(width, height)).apply {
        x = this@PuzzleEditorView.width * 0.5f
        y = this@PuzzleEditorView.height * 0.5f
        this.text = text
      }

    val textWidgetView = TextWidgetView(context, textElement).apply {
      setFrameButtons(textFrameButtons)
      setListener(this@PuzzleEditorView)
    }

    clearSelection()
    floatingActionBar.fadeOut()
    layoutView?.resetSelection()

    currSelectedView = textWidgetView
    addView(textWidgetView)

    undoManager.addWidget(textWidgetView)
  }

  /**
   * Pairs with onBeforeTextChanged, which captures the text model. This commits it, so each text
   * change becomes one history step; nothing happens when no text view is selected.
   */
  fun onAfterTextChanged(s: Editable) {
    this.currSelectedTextView?.let { undoManager.commitWidgetModel(it) }
  }

  /**
   * 应用模板到画布
   * <p>
   * 1. 计算画布尺寸；
   * 2. 遍历布局元素，按照zOrder进行排序；
   * 3. 遍历图片资源，应用到PhotoView；
   *
   * @param template 模板数据
   * @param photos   图片资源
   */
  fun startTemplatePuzzle(template: TemplateInfo, photos: List<String>) {
    // Removes every child first, including any background or photo image, then waits for layout
    // and fits this view to the template's width/height ratio.
    this@PuzzleEditorView.launch {
      floatingActionBar.fadeOut()
      currSelectedView = null
      removeAllViews()
      val layoutSize = awaitLayoutSize()
      val fitSize = GestureMath.fitSize(
        layoutSize.width,
        layoutSize.height,
        template.size.width.toFloat() / template.size.height
      )
      // 调整填充画布尺寸
      setLayoutSize(fitSize.width, fitSize.height)

      // 调整元素尺寸
      val elements: MutableList<WidgetData> = template.data
      // Sorts template.data in place by ascending order. Lower orders are added first, so they
      // are drawn underneath.
      elements.sortWith(ElementOrderComparator())
      // Each element is given the fitted size through updateContainerSize before its view is
      // created.
      elements.forEach { it.updateContainerSize(fitSize) }

      // Counts the photo frames seen so far, so photos are handed out in element order.
      var photoIndex = 0

      // 布局支持 (背景颜色和背景图片) , 图片 , 贴纸 , 文字 , 照片
      elements.forEach {
        // Elements of any other type are skipped.
        when (it) {
          is BackgroundElement -> {
            // With several BackgroundElements, the last one becomes backgroundView.
            val backgroundView = BackgroundView(context, it)
            this@PuzzleEditorView.backgroundView = backgroundView
            addView(backgroundView)
            backgroundView.setListener(this@PuzzleEditorView)
          }

          is ImageElement -> {
            val puzzleImageView = PuzzleImageView(context, it)
            addView(puzzleImageView)
            puzzleImageView.setListener(this@PuzzleEditorView)
            // Template images, stickers and texts start non-editable, so nothing looks selected
            // after loading.
            puzzleImageView.setEditable(false)

          }

          is PhotoFrameModel -> {
            photoIndex++
            val photoFrameView = PhotoFrameView(context, it)
            // Photos are reused in a cycle: with 2 photos and 3 frames, the frames get photos 0,
            // 1, 0. photos must not be empty if the template has any frame, because % 0 throws.
            val imagePath = photos[(photoIndex - 1) % photos.size]
            photoFrameView.setImagePath(imagePath)
            photoFrameView.setListener(this@PuzzleEditorView)
            // Frames get layout params from the model's size, truncated to whole pixels; the other
            // views use default params.
            addView(
              photoFrameView, ViewGroup.LayoutParams(
                it.width.toInt(), it.height.toInt()
              )
            )
          }

          is StickerModel -> {
            val stickerView = StickerView(context, it)
            addView(stickerView)
            stickerView.setListener(this@PuzzleEditorView)
            stickerView.setEditable(false)
          }

          is TextModel -> {
            val textWidgetView = TextWidgetView(context, it)
            addView(textWidgetView)
            textWidgetView.setFrameButtons(textFrameButtons)
            textWidgetView.setListener(this@PuzzleEditorView)
            textWidgetView.setEditable(false)
          }

        }
      }
    }
  }


  /**
   * Narrows the view to SelectableView or returns null, so drag and release act only on views that
   * support them.
   */
  fun asSelectableView(view: EditableView?): SelectableView? {
    if (view is SelectableView) {
      return view
    }
    return null
  }

  /**
   * Both URIs are read before either is written, so neither overwrites the other.
   * onInterceptTouchEvent calls this when a drag ends on a different frame, and no history entry
   * is made.
   */
  fun swapImagePaths(first: PhotoFrameView, second: PhotoFrameView) {
    val path1 = second.widgetModel.photoUri
    val path2 = first.widgetModel.photoUri

    second.setImagePath(path2)
    first.setImagePath(path1)
  }

  fun onBeforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    currSelectedTextView?.let { undoManager.captureWidgetModel(it) }
  }

  fun redo() {
    undoManager.redo()
  }

  /**
   * Makes every EditableView child non-editable and drops the selection. Unlike onBlankClick, it
   * does not notify editorListener.
   */
  fun clearSelection() {
    floatingActionBar.fadeOut()
    currSelectedView = null
    for (i in 0 until childCount) {
      val childAt = getChildAt(i)
      if (childAt is EditableView) {
        childAt.setEditable(false)
      }
    }
    layoutView?.resetSelection()
  }

  fun applyBackgroundColor(color: ColorItem) {
    undoManager.captureState(background = backgroundView!!)

    this.backgroundColor = color
    // The colour replaces a texture or picture.
    backgroundView!!.reset()
    // Capture comes before reset, so undo restores the texture or colour that was there before;
    // the commit follows the whole change.
    backgroundView!!.setColor(color.color)

    undoManager.commitState(background = backgroundView!!)
  }

  fun changeBackgroundRatio(aspectRatio: AspectRatio) {
    this@PuzzleEditorView.launch {

      // 1. 记录变更之前的状态快照
      if (currEditImage != null) {
        // History is recorded only when a photo-beauty image exists; otherwise the resize leaves
        // no undo step.
        undoManager.captureState(currEditImage!!, backgroundView!!, this@PuzzleEditorView)
      }

      // Sizes before the change, used below to scale the image centre in proportion.
      val preWidth = this@PuzzleEditorView.width
      val preHeight = this@PuzzleEditorView.height

      // 2. 获取新的比率，小于 0 时跟随当前图片的比例
      var newRatio = aspectRatio.calculateRatio(context)
      // A negative ratio means "follow the image" and is replaced by the image's ratio. With no
      // image, the negative value goes on unchanged.
      if (newRatio < 0f && currEditImage != null) {
        newRatio = currEditImage?.imageRatio ?: 0f
      }

      val fitSize = awaitLayoutSize()
      // 3. 计算适配大小
      val bestFitSize = GestureMath.fitSize(fitSize.width, fitSize.height, newRatio)

      // 4. 设置布局大小
      val lp = layoutParams
      // Assigning layoutParams back, not only editing its fields, makes the view request a new
      // layout.
      lp.width = bestFitSize.width
      lp.height = bestFitSize.height
      layoutParams = lp

      // 宽高的缩放比例
      val scaleX = bestFitSize.width * 1.0f / preWidth
      // New size over old size. Going from 1000x1000 to 1000x750 gives 1.0 and 0.75, so a centre
      // at (500, 400) moves to (500, 300).
      val scaleY = bestFitSize.height * 1.0f / preHeight

      currEditImage?.let {
        // 5. 位置校准
        it.setIsInteractive(true)
        // Interaction is switched on here, so after a ratio change the image can be moved, unlike
        // after startPhotoBeauty.
        val imagePoint = it.getCenterPoint()
        // 按比例缩放图片中心点
        val center = PointF(imagePoint.x * scaleX, imagePoint.y * scaleY)
        it.setPosition(center.x, center.y)

        // 6. 背景存在且 hasAspectRatio() 为 false 时，重新计算图片尺寸
        if (backgroundView != null && !backgroundView!!.hasAspectRatio()) {
          val imageRatio = it.imageRatio
          // 计算该图片在当前新尺寸下的最佳显示比例
          val imageFitSize = GestureMath.fitSize(fitSize.width, fitSize.height, imageRatio)
          // 图片自身缩放 3/4
          val targetWidth = (imageFitSize.width - (imageFitSize.width * (1 / 4.0f))).toInt()
          // Keeps 3/4 of the fitted size: an 800x600 fit gives 600x450.
          val targetHeight = (imageFitSize.height - (imageFitSize.height * (1 / 4.0f))).toInt()
          it.setImageSize(Size(targetWidth, targetHeight))
        }
      }

      if (currEditImage != null) {
        undoManager.commitState(currEditImage!!, backgroundView!!, this@PuzzleEditorView)
      }

    }
  }

  /**
   * Does nothing without a background. It assigns layoutParams back so the new size is laid out.
   */
  fun setBackgroundSize(width: Int, height: Int) {
    val background = backgroundView ?: return
    val lp = background.layoutParams
    lp.width = width
    lp.height = height
    background.layoutParams = lp
  }

  fun applyBackground(background: BackgroundItem) {
    // Same capture/commit wrapping as applyBackgroundColor, but no reset is done before
    // setTexture.
    undoManager.captureState(background = backgroundView!!)

    this.backgroundTexture = background
    backgroundView!!.setTexture(background)

    undoManager.commitState(background = backgroundView!!)
  }

  /**
   * Resizes this view itself. layoutParams must already exist, which means the view has a parent.
   */
  fun setLayoutSize(width: Int, height: Int) {
    val lp = this.layoutParams
    lp.width = width
    lp.height = height
    layoutParams = lp
  }

  fun updateLayoutList(layoutList: List<Widget>) {
    // Hides the bar before the grid's cells are replaced; nothing else changes without a grid.
    floatingActionBar.fadeOut()
    layoutView?.setData(layoutList)
  }

  /**
   * The border and radius setters affect only the grid and make no history entry.
   */
  fun applyInnerBorder(size: Int) {
    layoutView?.setInnerBorderSize(size)
  }

  fun applyOuterBorder(size: Int) {
    layoutView?.setOuterBorderSize(size)
  }

  fun applyRadius(radius: Int) {
    layoutView?.setRadius(radius)
  }

  fun changeLayoutPuzzleRatio(ratio: Float) {
    // The ratio is applied to the grid at once. After layout, both this view and the background
    // are set to the box GestureMath.fitSize returns for that ratio.
    this@PuzzleEditorView.launch {
      puzzleRatio = ratio
      layoutView?.let {
        it.setRatio(ratio)
        it.resetSelection()
      }

      floatingActionBar.fadeOut() // 隐藏操作栏

      // 确保容器尺寸就绪
      val fitSize = awaitLayoutSize()

      val layoutSize = GestureMath.fitSize(fitSize.width, fitSize.height, puzzleRatio)

      setLayoutSize(layoutSize.width, layoutSize.height)
      setBackgroundSize(layoutSize.width, layoutSize.height)

    }
  }

  /**
   * Scale and rotation are not wrapped in capture/commit here, unlike spacing, alignment, colour
   * and font.
   */
  fun applyTextScale(scale: Float) {
    currSelectedTextView?.setTextScale(scale)
  }

  fun applyTextRotation(angle: Float) {
    currSelectedTextView?.setAngle(angle)
  }

  fun applyTextSpacing(spacing: Float) {
    currSelectedTextView?.let {
      undoManager.captureWidgetModel(it)
      it.setLetterSpacing(spacing)
      undoManager.commitWidgetModel(it)
    }
  }

  /** The selected text's opacity, 0 to 1; the text sheet records it around the drag. */
  fun setTextAlpha(alpha: Float) {
    // Sets both the model value and the view's own alpha, and the view's alpha is what the screen
    // shows.
    currSelectedTextView?.let {
      it.textModel.alpha = alpha
      it.alpha = alpha
    }
  }

  fun setTextAlign(align: Int) {
    currSelectedTextView?.let {
      undoManager.captureWidgetModel(it)
      it.setTextAlign(align)
      undoManager.commitWidgetModel(it)
    }
  }

  /** Horizontal or vertical text (TextWidgetView.LayoutMode). */
  fun setTextStyle(style: Int) {
    currSelectedTextView?.let {
      undoManager.captureWidgetModel(it)
      it.setTextMode(style)
      undoManager.commitWidgetModel(it)
    }
  }

  fun applyLineSpacing(spacing: Int) {
    currSelectedTextView?.let {
      undoManager.captureWidgetModel(it)
      it.setLineSpacing(spacing.toFloat())
      undoManager.commitWidgetModel(it)
    }
  }

  override fun onClick(view: EditableView) {
    // Checked in this order, so a view that is both SelectableView and FlippableView takes the first
    // branch.
    if (view is SelectableView) { // 拖动贴纸或者文字
      // setSelectedView makes only this child editable. For stickers and text the bar is hidden,
      // and the grid cell selection is cleared.
      val selected = setSelectedView(view)
      floatingActionBar.fadeOut() // 隐藏操作栏
      layoutView?.resetSelection()
      editorListener?.onViewSelected(selected)
    } else {
      if (view is FlippableView) {
        val selected = setSelectedView(view)
        editorListener?.onViewSelected(selected)
        val frameView = view as View
        // Frame views without a Widget tag stay selected, but the menu is left unchanged.
        val layoutTag = getLayoutTag(frameView) ?: return
        // The tag's selected state decides between hiding the bar and showing the filter menu.
        if (!layoutTag.isSelected) {
          floatingActionBar.fadeOut()
        } else {
          showMenuWithFilter(frameView)
        }
      } else {
        if (view is PhotoFrameView) {
          // A frame not in editing mode drops the selection without notifying editorListener.
          if (view.isEditing) {
            val selected = setSelectedView(view)
            editorListener?.onViewSelected(selected)
            showMenuWithoutFilter(view as View)
          } else {
            currSelectedView = null
            floatingActionBar.fadeOut()
          }
        } else {
          // Any other view counts as a click on blank space.
          onBlankClick()
        }
      }
    }
  }

  fun applyTextColor(colorBean: ColorItem) {
    currSelectedTextView?.let {
      undoManager.captureWidgetModel(it)
      it.setTextColor(colorBean.color)
      undoManager.commitWidgetModel(it)
    }
  }

  override fun onDragEnd(view: EditableView) {
    // Lets the selected view finish through onTouchReleased; its history is committed in
    // onTouchUp.
    this.commitCurrentView()
  }

  fun applyTextFont(font: FontSpec) {
    currSelectedTextView?.let {
      undoManager.captureWidgetModel(it)
      it.changeFont(font)
      undoManager.commitWidgetModel(it)
    }
  }

  override fun onTouchDown(view: EditableView) {
    super<BackgroundListener>.onTouchDown(view)
    // Snapshot at touch down; onTouchUp commits it, so one gesture makes one history entry.
    this.currSelectedView?.let { undoManager.captureWidgetModel(it) }
  }

  /**
   * Grows from 90% to full size around the view's centre, and fillAfter keeps the end state. It
   * reverses playScaleOutAnimation when a drag leaves a frame.
   */
  fun playScaleInAnimation(view: View, animDuration: Long = 150L) {
    val animation: Animation = ScaleAnimation(
      0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    )
    animation.fillAfter = true
    animation.duration = animDuration
    view.startAnimation(animation)
  }

  override fun onWidgetDragStart(view: EditableView) {
    floatingActionBar.fadeOut()
  }

  override fun onTouchUp(view: EditableView) {
    super<BackgroundListener>.onTouchUp(view)
    this.currSelectedView?.let { undoManager.commitWidgetModel(it) }
  }

  /**
   * Only stickers and text can be copied; any other view returns before anything changes. The copy
   * becomes the selection, is appended on top, and is recorded as an added widget.
   */
  fun copySelectedView(currSelectedView: EditableView) {
    val view: View
    val copy: EditableView
    if (currSelectedView is StickerView) {
      val duplicate = currSelectedView.duplicate()
      copy = duplicate
      view = duplicate

      clearSelection()
      floatingActionBar.fadeOut()
      this.currSelectedView = copy
      copy.setListener(this)
      editorListener?.onViewSelected(copy)
    } else {
      if (currSelectedView !is TextWidgetView) {
        return
      }
      val duplicate = currSelectedView.duplicate()
      copy = duplicate
      view = duplicate
      // The copy gets its own new button list from textFrameButtons.
      duplicate.setFrameButtons(textFrameButtons)


      clearSelection()
      floatingActionBar.fadeOut()
      this.currSelectedView = copy
      copy.setListener(this)
      editorListener?.onViewSelected(copy)
    }

    addView(view)
    undoManager.addWidget(copy)
  }

  fun onBlankClick() {
    // The listener gets the outgoing selection before clearSelection sets it to null.
    editorListener?.onSelectionCleared(this.currSelectedView)
    layoutView?.resetSelection()
    clearSelection()
    floatingActionBar.fadeOut()
  }

  fun commitCurrentView() {
    val view = this.currSelectedView ?: return
    // Only a SelectableView selection is told the touch was released.
    asSelectableView(view)?.onTouchReleased()
  }

  /**
   * Drag-to-swap state for onInterceptTouchEvent: the frame under ACTION_DOWN, the frame hovered
   * most recently, and the frame hovered at the previous MOVE.
   */
  var firstTouchPhotoFrame: View? = null
  var currentTouchPhotoFrame: View? = null

  var lastTouchPhotoFrame: View? = null
  override fun onDoubleTap(view: EditableView) {
    // Forwarded only while something is selected. The tapped view is passed, and it may differ
    // from the selection.
    if (this.currSelectedView != null) {
      editorListener?.onViewDoubleTapped(view)
    }
  }

  fun getLayoutTag(view: View): Widget? {
    val obj = view.tag
    if (obj is Widget) {
      return obj
    }
    return null
  }

  val currSelectedTextView: TextWidgetView?
    get() {
      val view = this.currSelectedView
      return if (view is TextWidgetView) {
        view
      } else null
    }

  val currentSelectedStickerView: StickerView?
    get() {
      val view = this.currSelectedView
      return if (view is StickerView) {
        view
      } else null
    }

  val editorData: String
    get() {
      // Collects the widgetData of every EditableView child in child order, bottom to top, and
      // makes a JSON array. Children that are not editable views, or whose data is null, are
      // skipped.
      val widgetModelList = children.toList()
        .filter { (it as? EditableView)?.widgetData != null }
        .map { (it as EditableView).widgetData }
      return Gson().toJson(widgetModelList)
    }

  override fun onDrag(view: EditableView, dx: Float, dy: Float) {
    // 移动
    dragSelectedView(dx, dy)
  }

  private val tempRect = Rect()

  /**
   * Hit-tests only PhotoFrameView children by their layout bounds in this view's coordinates; the
   * first one in child order wins, and null means no frame contains the point. tempRect is reused
   * across calls.
   */
  fun findViewAt(x: Int, y: Int): View? {
    val photoFrameView = children.filter(PhotoViewFilter::invoke)
    for (child in photoFrameView) {
      tempRect.set(child.left, child.top, child.right, child.bottom)
      if (tempRect.contains(x, y)) {
        return child
      }
    }
    return null
  }

  override fun onMoved(view: EditableView) {
    floatingActionBar.fadeOut()
  }

  fun initFloatingBar() {
    // Maps each bar item to an action on currSelectedView. Each branch does nothing when nothing
    // is selected, and codes not listed are ignored.
    floatingActionBar.onItemClickListener = { item ->
      when (item.action) {
        // 移动到顶
        ActionType.ACTION_MOVE_TOP.code -> {
          currSelectedView?.let { moveToTop(it as View) }
        }
        // 上移一层
        ActionType.ACTION_MOVE_UP.code -> {
          currSelectedView?.let { moveUp(it as View) }
        }
        // 下移一层
        ActionType.ACTION_MOVE_DOWN.code -> {
          currSelectedView?.let { moveDown(it as View) }
        }
        // 移动到底部
        ActionType.ACTION_MOVE_BOTTOM.code -> {
          currSelectedView?.let { moveToBottom(it as View) }
        }
        // 复制
        ActionType.ACTION_COPY.code -> {
          currSelectedView?.let { copySelectedView(it) }
        }
        // 替换
        ActionType.ACTION_REPLACE.code -> {
          currSelectedView?.let { view -> editorListener?.onReplacePhoto(view) }
        }
        // 旋转
        ActionType.ACTION_ROTATION.code -> {
          (currSelectedView as? FlippableView)?.rotate(90f)
          (currSelectedView as? PhotoFrameView)?.rotate(90f)
        }
        // 镜像
        ActionType.ACTION_FLIP.code -> {
          (currSelectedView as? FlippableView)?.flip()
          (currSelectedView as? PhotoFrameView)?.toggleFlip()
        }
        // 滤镜
        ActionType.ACTION_FILTER.code -> {
          // Passes the selection to the listener for filtering and hides the bar.
          currSelectedView?.let { view ->
            editorListener?.onFilterRequested(view)
            floatingActionBar.fadeOut()
          }
        }
      }

    }
  }

  override fun onAction(view: EditableView, button: FrameView.StickerAction) {
    // EDIT only shows the layer menu. DELETE removes the view between saveChildIndex and
    // commitChildIndex, so undo can put it back at its old index. Other buttons are ignored.
    when (button) {
      FrameView.StickerAction.EDIT -> {
        // 编辑 只显示工具栏
        showDefaultMenu(view as View)
      }
      FrameView.StickerAction.DELETE -> {
        // 删除
        if (view == currSelectedView) {
          // The listener is told, and the selection cleared, only when the deleted view is the
          // selection.
          editorListener?.onViewRemoved(view)
          currSelectedView = null
        }

        floatingActionBar.fadeOut()
        undoManager.saveChildIndex(view as View)
        removeView(view as View)
        undoManager.commitChildIndex(view)
      }
      else -> {}
    }
  }

  override fun onWidgetSwap(startView: EditableView, endView: EditableView) {
    // 替换
    floatingActionBar.fadeOut() // 隐藏操作栏
    layoutView?.resetSelection()
  }

  fun onWidgetLongPress(view: EditableView) {

  }

  fun dragSelectedView(dx: Float, dy: Float) {
    // Moves only the selection, and only when it is a SelectableView. dx and dy are the change
    // since the previous event.
    val currSelectedView = this.currSelectedView ?: return
    asSelectableView(currSelectedView)?.moveBy(dx, dy)
  }


  fun moveToTop(view: View) {
    // 1.判断，如果已在最上层
    if (childCount - 1 == indexOfChild(view)) {
      ErrorLogger.log("已经置顶了")
      return
    }
    // 2.删除view
    undoManager.saveChildIndex(view)
    // After removal, index childCount is the end, so the view becomes the last child and is drawn
    // on top. With 5 children, a view at 2 ends at 4.
    removeView(view)
    // 3.置顶
    addView(view, childCount)
    undoManager.commitChildIndex(view)
  }

  fun moveToBottom(view: View) {
    // The floor is just above the background and the photo image. When both exist, the image's
    // index wins because it is assigned last: background at 0 and image at 1 give floor 2.
    var index = 0
    backgroundView?.let { index = indexOfChild(it) + 1 }
    currEditImage?.let { index = indexOfChild(it) + 1 }
    // Nor under the photo layout, where a tap would select a cell instead.
    layoutView?.let { index = maxOf(index, indexOfChild(it) + 1) }
    // 1.判断，如果已在最底层
    if (index == indexOfChild(view)) {
      ErrorLogger.log("已经置底了")
      return
    }
    // 2.删除view
    undoManager.saveChildIndex(view)
    removeView(view)
    // 3.置底
    addView(view, index)
    // A sticker at 4 with background 0 and grid 1 has floor 2, so it is removed and added back at
    // 2, above both.
    undoManager.commitChildIndex(view)
  }

  fun moveUp(view: View) {
    // 1.判断，是否在最上层
    var index = indexOfChild(view)
    // Removing the view shifts the views above it down by one, so adding at index+1 puts it just
    // above its old upper neighbour: at 2 of 5, it is re-added at 3.
    if (index == childCount - 1) {
      ErrorLogger.log("已经在最上层了")
      return
    }
    // 2.删除重新添加到上一层
    undoManager.saveChildIndex(view)
    removeView(view)
    index += 1
    addView(view, index)
    undoManager.commitChildIndex(view)

  }

  fun moveDown(view: View) {
    // 1.判断，是否在最下层
    var currentIndex = 0
    // Same floor as moveToBottom, so the view never drops below the background or the edit image.
    // Nor under the photo layout.
    backgroundView?.let { currentIndex = indexOfChild(it) + 1 }
    currEditImage?.let { currentIndex = indexOfChild(it) + 1 }
    layoutView?.let { currentIndex = maxOf(currentIndex, indexOfChild(it) + 1) }

    var index = indexOfChild(view)
    if (index == currentIndex) {
      ErrorLogger.log("已经在最下层了")
      return
    }
    // 2.删除重新添加到下一层
    undoManager.saveChildIndex(view)
    removeView(view)
    index -= 1
    // Adding back at index-1 places it below its old lower neighbour. A view at 3 with floor 2
    // moves to 2 and is refused on the next call.
    addView(view, index)
    undoManager.commitChildIndex(view)
  }

  fun resetWidgets() {
    // Calls deselect on every EditableView child. Unlike clearSelection, it leaves
    // currSelectedView and the bar unchanged.
    for (child in children) {
      if (child is EditableView) {
        child.deselect()
      }
    }
  }


  fun setStickerOpacity(alpha: Float) {
    val currSelectedView = this.currSelectedView
    // Does nothing unless a sticker is selected, and makes no history entry.
    if (currSelectedView != null && currSelectedView is StickerView) {
      currSelectedView.setStickerAlpha(alpha)
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    (parent as ViewGroup).setOnClickListener {
      // Clicks on the parent outside this view clear the selection. The parent must be a
      // ViewGroup, or the cast throws.
      onBlankClick()
    }
  }


  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    val view = this.currSelectedView
    // Only watches: each path returns false, so children still get every event. It tracks only
    // one-finger touches, and only while nothing or a PhotoFrameView is selected.
    if (view != null && view !is PhotoFrameView) {
      return false
    }
    if (ev.pointerCount > 1) {
      return false
    }
    when (ev.action) {
      MotionEvent.ACTION_DOWN -> {
        // Both start on the frame under the finger, or on null if there is none.
        firstTouchPhotoFrame = findViewAt(ev.x.toInt(), ev.y.toInt())
        currentTouchPhotoFrame = findViewAt(ev.x.toInt(), ev.y.toInt())
      }

      MotionEvent.ACTION_MOVE -> {
        val touchedView = findViewAt(ev.x.toInt(), ev.y.toInt())
        // Leaving all frames keeps the last hovered frame as the drop target.
        touchedView?.let { currentTouchPhotoFrame = it }
        val touchedFrame = currentTouchPhotoFrame ?: return false
        lastTouchPhotoFrame?.let {
          // On reaching a new frame, the frame just left grows back and the new one shrinks. The
          // start frame is never animated.
          if (touchedFrame != it) {
            if (lastTouchPhotoFrame != firstTouchPhotoFrame) {
              lastTouchPhotoFrame?.let { view -> playScaleInAnimation(view) }
            }
            if (currentTouchPhotoFrame != firstTouchPhotoFrame) {
              currentTouchPhotoFrame?.let { view -> playScaleOutAnimation(view) }
            }
          }
        }
        lastTouchPhotoFrame = currentTouchPhotoFrame
      }

      MotionEvent.ACTION_UP -> {
        // On release, the last hovered frame is grown back.
        if (lastTouchPhotoFrame != firstTouchPhotoFrame) {
          lastTouchPhotoFrame?.let { playScaleInAnimation(it) }
        }
        if (firstTouchPhotoFrame != null && currentTouchPhotoFrame != null) {
          // Dropping on a different frame swaps the two images. The casts hold because findViewAt
          // returns only PhotoFrameView children.
          if (firstTouchPhotoFrame != currentTouchPhotoFrame) {
            swapImagePaths(firstTouchPhotoFrame as PhotoFrameView, currentTouchPhotoFrame as PhotoFrameView)
          }
        }
        lastTouchPhotoFrame = null
      }
    }
    return false
  }


  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Gets the touches no child took and consumes all of them, so the MOVE and UP of the same
    // gesture arrive here. A touch that never becomes a drag ends as a blank click.
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        lastTouchX = event.rawX
        lastTouchY = event.rawY
        touchDownTime = System.currentTimeMillis()
        // Captured here, but committed at ACTION_UP only when the touch became a drag.
        currSelectedView?.let { undoManager.captureWidgetModel(it) }
      }
      MotionEvent.ACTION_MOVE -> {
        val dx = event.rawX - lastTouchX
        val dy = event.rawY - lastTouchY

        // The selection moves with every MOVE, even before the gesture is judged a drag.
        dragSelectedView(dx, dy)

        // Compares with the previous event's position and the down time. Once the check fails,
        // isDragging stays set until ACTION_UP.
        val isTap = GestureMath.isTap(lastTouchX, lastTouchY, event.rawX, event.rawY, touchDownTime)

        if(!isTap){
          isDragging = true
        }

        lastTouchX = event.rawX
        lastTouchY = event.rawY
      }

      MotionEvent.ACTION_UP -> {
        if (isDragging) {
          commitCurrentView()
          currSelectedView?.let { undoManager.commitWidgetModel(it) }
        } else {
          onBlankClick()
        }
        isDragging = false
      }
    }
    return true
  }


  fun startEditingSelected() {
    // Pair with endEditingSelected, which commits the same views in the same order.
    currSelectedView?.let { undoManager.captureWidgetModel(it) }
    currSelectedTextView?.let { undoManager.captureWidgetModel(it) }
  }

  fun endEditingSelected() {
    currSelectedView?.let { undoManager.commitWidgetModel(it) }
    currSelectedTextView?.let { undoManager.commitWidgetModel(it) }
  }

  fun updateText(s: CharSequence, start: Int, before: Int, count: Int) {
    // Copies the full new text to the selected text view. History comes from onBeforeTextChanged
    // and onAfterTextChanged.
    currSelectedTextView?.setText(s.toString())
  }

  fun setFilter(filter: Filter) {
    // Frames follow the first-editable rule, and the grid and the photo image get the filter as
    // well.
    val firstEditableFrame =
      children.firstOrNull { it is PhotoFrameView && it.isEditable } as? PhotoFrameView
    if (firstEditableFrame != null) {
      firstEditableFrame.setFilter(filter)
    } else {
      children.forEach { child ->
        if (child is PhotoFrameView) {
          child.setFilter(filter)
        }
      }
    }
    layoutView?.setFilter(filter)
    currEditImage?.setFilter(filter)
  }

  fun setFilterIntensity(intensity: Float) {
    val firstEditableFrame =
      children.firstOrNull { it is PhotoFrameView && it.isEditable } as? PhotoFrameView
    if (firstEditableFrame != null) {
      firstEditableFrame.setFilterIntensity(intensity)
    } else {
      children.forEach { child ->
        if (child is PhotoFrameView) {
          child.setFilterIntensity(intensity)
        }
      }
    }
    layoutView?.setFilterIntensity(intensity)
    currEditImage?.filterIntensity = intensity
  }

  /**
   * Shrinks to 90% around the centre and holds it, marking the frame a drag is over until
   * playScaleInAnimation restores it.
   */
  fun playScaleOutAnimation(view: View, animDuration: Long = 150L) {
    val animation: Animation = ScaleAnimation(
      1.0f,
      0.9f,
      1.0f,
      0.9f,
      Animation.RELATIVE_TO_SELF,
      0.5f,
      Animation.RELATIVE_TO_SELF,
      0.5f
    )
    animation.fillAfter = true
    animation.duration = animDuration
    view.startAnimation(animation)
  }

  fun undo() {
    undoManager.undo()
  }

  fun removeBackground() {
    this@PuzzleEditorView.launch {
      // Does nothing without a background. With no photo image, only the background is reset and
      // recorded.
      if (backgroundView == null) {
        return@launch
      }

      // 将当前状态存储到undo历史
      if (currEditImage != null) {
        undoManager.captureState(currEditImage!!, backgroundView!!, this@PuzzleEditorView)
      } else {
        undoManager.captureState(background = backgroundView!!)
      }

      backgroundView!!.reset()
      // Clearing the aspect ratio lets this view follow the image's own ratio below.
      backgroundView!!.setAspectRatio(null)

      if (currEditImage == null) {
        undoManager.commitState(background = backgroundView!!)
        return@launch
      }

      // The view is refitted to the image ratio. The image is then centred, unrotated, made
      // non-interactive and sized to fill the box, all inside the same history step.
      val imageRatio = currEditImage!!.imageRatio

      val fitSize = awaitLayoutSize()
      val layoutSize = GestureMath.fitSize(fitSize.width, fitSize.height, imageRatio)
      setLayoutSize(layoutSize.width, layoutSize.height)
      currEditImage?.setIsInteractive(false)
      currEditImage?.setPosition(layoutSize.width / 2f, layoutSize.height / 2f)
      currEditImage?.setImageRotation(0f)
      currEditImage?.setImageSize(layoutSize)

      // 更新undo历史记录
      undoManager.commitState(currEditImage!!, backgroundView!!, this@PuzzleEditorView)


    }
  }

  fun clearFilters() {
    val firstEditableFrame =
      children.firstOrNull { it is PhotoFrameView && it.isEditable } as? PhotoFrameView
    if (firstEditableFrame != null) {
      // Frames follow the first-editable rule. The image clears its preview before its filter is
      // reset.
      firstEditableFrame.reset()
    } else {
      children.forEach { child ->
        if (child is PhotoFrameView) {
          child.reset()
        }
      }
    }
    layoutView?.clearFilters()
    currEditImage?.refreshPreviewWithoutIntensity()
    currEditImage?.resetFilter()
  }


  fun replacePhoto(photo: MediaItem) {
    // Changes the selected frame's image, if a frame is selected, and passes the same path to the
    // grid. No history is recorded.
    val selectedPhotoFrame = this.currSelectedView as? PhotoFrameView
    selectedPhotoFrame?.setImagePath(photo.path)
    layoutView?.replaceImage(photo.path)
  }

  fun setSelectedView(view: EditableView): EditableView {
    // Makes exactly the given child editable and every other EditableView child not. It returns
    // the view for the listener calls.
    this.currSelectedView = view
    for (i in 0 until childCount) {
      val childAt = getChildAt(i)
      if (childAt is EditableView) {
        childAt.setEditable(childAt == view)
      }
    }
    return this.currSelectedView!!
  }

}
