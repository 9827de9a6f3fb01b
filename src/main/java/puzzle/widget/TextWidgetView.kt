/*
 * Shows an editable text sticker: the text is laid out line by line inside a border with up to
 * four corner buttons, and the view is positioned and rotated on a canvas from the values in a
 * TextModel. Setters write to textModel and call requestLayout. onMeasure then rebuilds the
 * per-line TextInfo list, the button regions and the border, and onSizeChanged calls
 * refreshFromModel to center the view on textModel.x/y and copy its size back into the model.
 * onDraw only paints what onMeasure prepared. A touch either drags the view, scales and rotates it
 * from the bottom-right button, fires a button action, or counts toward a click or double tap, and
 * each outcome is reported through eventListener.
 */
package puzzle.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

import app.canvas.ResourceBitmap
import app.canvas.TextModel
import app.widget.WidgetData
import model.FontSpec
import app.helper.GestureMath
import app.util.ColorUtil
import app.util.DensityUtil
import app.util.ViewUtil
import app.sticker.BaseStickerView
import canvas.CanvasView

import com.kuxin.puzzle.R

import com.google.gson.Gson

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Every piece of state is read from and written back to textModel; attachTo replaces it with a
 * copy of the model passed in.
 */
@SuppressLint("ViewConstructor")
class TextWidgetView constructor(
    context: Context, var textModel: TextModel,
    attrs: AttributeSet? = null
) : BaseStickerView(context, attrs) {

    /**
     * layoutPaint measures at this fixed size, while drawing uses textModel.scaledTextSize.
     */
    companion object {
        // 默认字号（px）
        val defaultTextSize = DensityUtil.sp(20f)
    }
    /**
     * 单行文字的测量结果
     */
    data class TextInfo(val text: String, val width: Float, val height: Int, val y: Float)

    /**
     * Running height in px. onMeasure and computeSize each reset it to btnSize and add each line's
     * height plus lineSpacing; in onMeasure each partial sum becomes that line's baseline y.
     */
    private var totalHeight = 0f
    /**
     * Gap added after each line, set in onMeasure as scaledTextSize * 0.2 * textModel.lineSpacing;
     * a size of 50 with lineSpacing 1 gives 10 px. computeSize reuses the value from the last
     * measure.
     */
    private var lineSpacing = 0f
    /**
     * Values from GestureMath.scaleFactor at the previous and current move event; while the
     * bottom-right button is dragged, their difference is added to textModel.scale.
     */
    private var prevScaleFactor = 0f
    private var curScaleFactor = 0f
    /**
     * Slot of the corner button hit on ACTION_DOWN, or 0 when the whole view is dragged; reset to
     * 0 when every gesture ends.
     */
    private var touchMode = 0
    /**
     * True from the first onScale until the next ACTION_UP or ACTION_CANCEL; while it is set,
     * onTouchEvent skips single-pointer handling.
     */
    private var scaling = false
    /**
     * Set once the finger is more than touchSlop from downPoint on either axis; a release with it
     * set ends a drag instead of counting as a tap.
     */
    private var moved = false  // 移动

    /**
     * Returns a separate TextModel built by serializing textModel to JSON and back, so edits by
     * the caller do not reach this view's model.
     */
    override fun getWidgetData(): WidgetData =
        Gson().fromJson(Gson().toJson(textModel), TextModel::class.java)

    // 双击检测
    private var tapCount = 0
    /**
     * Times in ms of the first and second tap of a possible double tap; both go back to 0 whenever
     * tapCount resets.
     */
    private var firstTapTime = 0L
    private var secondTapTime = 0L

    /**
     * The interactive flag is kept on the model, so JSON copies and duplicates carry it.
     */
    override fun getInteractiveState(): Boolean = textModel.interactive

    override fun setInteractiveState(value: Boolean) {
        textModel.interactive = value
    }

    /**
     * When true, setEditable and onTouchEvent ignore textModel.interactive, so the view stays
     * editable and keeps receiving touches.
     */
    var forMakeTemplate = false

    /**
     * Ensures initializeView runs once, even if the view is detached and attached again.
     */
    private var initialized = false

    fun attachTo(viewGroup: ViewGroup, model: TextModel) {

        // When the view is not yet a child, it is added with model.layoutParams and attachTo runs
        // again. The second pass finds the child, takes a JSON copy of model, and applies it.
        // refreshFromModel casts layoutParams to FrameLayout.LayoutParams, so viewGroup must
        // supply that type.
        if (viewGroup.indexOfChild(this) != -1) {

            // A copy, so later edits in this view do not write into the caller's model.
            this.textModel = Gson().fromJson(
                Gson().toJson(model),
                TextModel::class.java
            )

            refreshFromModel()

        } else {

            viewGroup.addView(
                this@TextWidgetView,
                model.layoutParams
            )
            attachTo(viewGroup, model)
        }

    }

    override fun onAttachedToWindow() {

        super.onAttachedToWindow()

        // On the first attach, this sets up the paints, the id and the selection state. Only then
        // are the parent CanvasView and the listener told about the attach.
        if (!initialized) {
            initializeView()
            initialized = true
        }

        (parent as? CanvasView)?.notifyChanged()
        eventListener?.onAttached(this@TextWidgetView)

    }

    /**
     * Detaching also tells a CanvasView parent that its content changed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (parent as? CanvasView)?.notifyChanged()
    }

    // 排版模式
    object LayoutMode {
        // 静态模式
        val static = 1

        // 动态模式
        val dynamic = 2
    }

    // 对齐方式
    object TextAlign {
        /**
         * Integer codes passed to setTextAlign and stored in textModel.textAlign.
         */
        val left = 1
        val center = 2
        val right = 3
    }

    /**
     * Both flags decide what onDraw paints. buttonsVisibility also decides whether ACTION_DOWN
     * hit-tests the corners, so hidden buttons cannot be pressed.
     */
    private var borderVisibility = View.GONE // 边框
    private var buttonsVisibility = View.GONE // 按钮

    // 附加参数
    private var diagonal = -1f  //对角线的值

    /**
     * Raw screen point of ACTION_DOWN, used as the reference for the touchSlop test.
     */
    private var downPoint = PointF()

    // 上一次触点坐标
    private var lastPoint = PointF()

    // 当前坐标
    private var currentPoint = PointF()
    /**
     * Screen position of the view center, captured at ACTION_DOWN; scale and rotation from the
     * bottom-right button are measured around it.
     */
    private var centerOnScreen = PointF()

    // 四个角按钮
    private val frameButtons = ArrayList<ResourceBitmap>()

    /**
     * 设置4个角按钮
     */
    fun setFrameButtons(buttons: List<ResourceBitmap>) {
        // Replaces the list that drawFrameButtons draws and hitTestButton checks. btnSize and the
        // four corner fields are resolved lazily on first use, so the buttons must be set before
        // the first measure. A later call here does not change which objects those fields hold.
        frameButtons.clear()
        frameButtons.addAll(buttons)
    }

    /*
    ----------------------------------------------------------------------------
    边框, 按钮
    ----------------------------------------------------------------------------
    */

    fun showBorder() {
        // Each show/hide call only flips a flag and redraws; the border and button regions were
        // already computed by onMeasure, so no relayout is needed.
        borderVisibility = View.VISIBLE
        invalidate()
    }

    fun showButtons() {
        buttonsVisibility = View.VISIBLE
        invalidate()
    }

    fun hideBorder() {
        borderVisibility = View.GONE
        invalidate()
    }

    fun hideButtons() {
        buttonsVisibility = View.GONE
        invalidate()
    }

    /**
     * Border in view coordinates, rebuilt by onMeasure and inset by half a button, so each corner
     * button sits centered on a corner of it.
     */
    private val borderRect = Rect() // 边框区域

    // -----4个角按钮
    private val ltButton by lazy {
        // Null when no button with that slot was set; the lookup happens once, on first access.
        frameButtons.find { it.slot == ResourceBitmap.Slot.TOP_LEFT }
    }
    private val rtButton by lazy {
        frameButtons.find { it.slot == ResourceBitmap.Slot.TOP_RIGHT }
    }
    private val lbButton by lazy {
        frameButtons.find { it.slot == ResourceBitmap.Slot.BOTTOM_LEFT }
    }
    private val rbButton by lazy {
        frameButtons.find { it.slot == ResourceBitmap.Slot.BOTTOM_RIGHT }
    }

    private val bitmapPaint = Paint().apply { this.isAntiAlias = true }
    private val borderPaint =
        Paint().apply {
            this.isAntiAlias = true
            this.style = Paint.Style.STROKE
            this.strokeWidth = DensityUtil.dp(1f)
            this.color = ColorUtil.getColor(context, R.color.viewBorder)
        }

    /**
     * Each bitmap is drawn at the top-left of its region, which onMeasure places in view-local
     * coordinates.
     */
    fun drawFrameButtons(canvas: Canvas) {
        for (button in frameButtons) {
            // -----绘制按钮-----
            canvas.drawBitmap(
                button.bitmap, button.region.bounds.left.toFloat(),
                button.region.bounds.top.toFloat(), bitmapPaint
            )
        }
    }

    /**
     * Width of the first button, read once and then kept. Every margin, region and size here is a
     * multiple of it, so at least one button must be set before the first measure or touch.
     */
    private val btnSize by lazy { frameButtons[0].width }
    fun drawBorder(canvas: Canvas) {
        canvas.drawRect(borderRect, borderPaint)
    }

    /**
     * Layout 对齐方式转换为 Paint 对齐方式
     */
    fun toPaintAlign(layoutAlignment: Layout.Alignment): Paint.Align {
        // ALIGN_NORMAL maps to LEFT and ALIGN_CENTER to CENTER; any other value, ALIGN_OPPOSITE
        // included, maps to RIGHT.
        return if (layoutAlignment == Layout.Alignment.ALIGN_NORMAL) Paint.Align.LEFT else if (layoutAlignment == Layout.Alignment.ALIGN_CENTER) Paint.Align.CENTER else Paint.Align.RIGHT
    }

    /** 绘制多行文字 */
    fun drawTextLines(canvas: Canvas) {
        // Every line uses the same anchor x and its own stored baseline y, so Paint aligns each
        // line around that anchor. Surrounding whitespace, such as a trailing newline from the
        // static layout, is trimmed first.
        for (info in textInfos) {  // 逐行绘!
            val x = getDrawTextLineStartX()
            canvas.drawText(info.text.trim(), x, info.y, drawPaint)
        }
    }

    /**
     * 计算行起始 X
     */
    private fun getDrawTextLineStartX(): Float = when (drawPaint.textAlign) {
        // With measuredWidth 180 and btnSize 40, RIGHT anchors at 140, CENTER at 90 and LEFT at
        // 40, which keeps the text between the button margins.
        Paint.Align.RIGHT -> measuredWidth.toFloat() - btnSize.toFloat()
        Paint.Align.CENTER -> measuredWidth / 2f
        else -> btnSize.toFloat()
    }

    private fun getViewCenterOnScreen(): PointF {

        // Adds this view's left/top within the parent to the parent's screen position, then adds
        // half the measured size. parent must be a ViewGroup.
        val parentLocation = intArrayOf(0, 0)
        (parent as ViewGroup).getLocationOnScreen(parentLocation)

        val left = parentLocation[0] + left
        val top = parentLocation[1] + top

        return PointF(
            left + measuredWidth / 2f,
            top + measuredHeight / 2f
        )
    }

    // 判定为拖动的最小距离
    private var touchSlop = 0
        get() {
            // 0 means the value is not computed yet. The first read caches twice the system scaled
            // touch slop, which needs the context.
            if (field == 0) {
                field = 2 * ViewConfiguration.get(context).scaledTouchSlop
            }
            return field
        }

    /*
    -----------------------------------------------------------------------------
    | Text
    -----------------------------------------------------------------------------
    */

    /**
     * 切换字体
     */
    fun changeFont(font: FontSpec) {

        Log.i("wk", "changeTypeface(fontId: ${font.fontId}), fontPath: ${font.getFontFile(context).path}" +
                ", fontResUrl: ${font.url}")

        // textModel exists, update changed attributes
        textModel.fontName = font.url
        // The model stores the font's url, local file path and id. layoutPaint is refreshed here,
        // and drawPaint picks up the same typeface in the next onMeasure.
        textModel.fontFilePath = font.getFontFile(context).path
        textModel.fontAlias = font.fontId

        // update font
        layoutPaint.typeface = textModel.loadTypeface()

        // update model changes
        requestLayout()
    }

    fun duplicate(): TextWidgetView {
        // JSON copy of the model, moved 30 px right and down, with a fresh id. The new view is not
        // attached anywhere.
        val duplicated = Gson().fromJson(
            Gson().toJson(textModel),
            TextModel::class.java
        )
        duplicated.x = duplicated.x + 30f
        duplicated.y = duplicated.y + 30f
        return TextWidgetView(context, duplicated).apply {
            this.id = generateViewId()
        }
    }

    override fun moveBy(dx: Float, dy: Float) {
        // Moves only apply while chosen.
        if (!isEditable()) return

        // Shifts the model center. refreshFromModel then places the view on the new center and
        // reapplies rotation.
        textModel.x += dx
        textModel.y += dy

        // Hidden while moving; ACTION_UP brings them back through onTouchReleased.
        refreshFromModel()
        hideButtons()  // 移动时先隐藏按钮
        setAngle(textModel.rotation)

        eventListener?.onMoved(this@TextWidgetView)
    }

    fun hitTestButton(x: Int, y: Int): Int {

        // x and y are view-local, like the regions set in onMeasure. The result is the slot of the
        // first button in list order whose region contains the point, or 0.
        for (button in frameButtons) {
            val rectRegion = button.region
            if (rectRegion.contains(x, y)) {
                return button.slot
            }
        }

        return 0
    }

    /**
     *  1. static 模式: 用 StaticLayout 计算行数
     *  2. 其他模式: 每个字符一行
     */
    fun countLines(text: String): Int {

        // Static mode replaces staticLayout with a layout of textModel.text at width
        // Int.MAX_VALUE, so lines break only at newline characters. getLineText reads that field,
        // so countLines must run before it. Other modes give one line per character of the
        // argument, so "abc" gives 3.
        return if (textModel.orientation == LayoutMode.static) {
            staticLayout = createStaticLayout(
                textModel.text, layoutPaint,
                Int.MAX_VALUE,
                textModel.layoutAlignment
            )
            staticLayout.lineCount
        } else {
            // 动态模式, 逐字绘制
            text.length
        }
    }

    fun createStaticLayout(
        source: CharSequence, paint: TextPaint, width: Int,
        align: Layout.Alignment, spacingMult: Float = 1f, spacingAdd: Float = 0f,
        includePad: Boolean = false
    ): StaticLayout {

        // The Builder exists only from API 23, so older levels fall back to the deprecated
        // constructor.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // API 23 对应 Android M
            // 该构造器已废弃
            StaticLayout(
                source,
                layoutPaint,
                width,
                textModel.layoutAlignment,
                1f,   // spacingMult
                0f,   // spacingAdd
                false // includePad
            )
        } else {
            // 推荐使用的构造器
            StaticLayout.Builder.obtain(source, 0, textModel.text.length, paint, width)
                .setAlignment(align)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .build()
        }
    }

    /**
     * 获取排版逻辑下的第几行的文字
     */
    fun getLineText(index: Int): String {

        // Static mode slices staticLayout's text between the line's start and end offsets, which
        // can include the newline that ended it. Other modes return the single character at index.
        // index must be below the last countLines result.
        return if (textModel.orientation == LayoutMode.static) {
            val start = staticLayout.getLineStart(index)
            val end = staticLayout.getLineEnd(index)
            staticLayout.text.subSequence(start, end).toString()
        } else {
            textModel.text[index].toString()
        }
    }

    override fun setEditable(editable: Boolean) {
        // Template mode honors the request. Otherwise a non-interactive model forces false, and
        // only an interactive model honors the request.
        return if (forMakeTemplate) { // 1. 模板编辑界面WidgetView总是可用
            super.setEditable(editable)
        } else if (!textModel.interactive) {    // 2. 优先判断成品可编辑状态
            super.setEditable(false)
        } else {    // 3. 最后设置
            super.setEditable(editable)
        }
    }

    /**
     * Selection shows or hides the border and buttons together.
     */
    override fun onSelectedChanged(chosen: Boolean) {
        if (chosen) {
            showBorder()
            showButtons()
        } else {
            hideBorder()
            hideButtons()
        }
    }

    override fun saveViewRect() {
        textModel.viewRect = ViewUtil.getViewRect(this)
    }

    /**
     * Restores buttons hidden during a move or scale, but only while the view is editable.
     */
    override fun onTouchReleased() {
        if (!isEditable()) return
        showButtons()
    }

    fun initializeView() {
        GestureMath.disableMinSpan(scaleDetector)
        // A ViewGroup skips onDraw unless this is cleared, and onDraw draws the text.
        setWillNotDraw(false)

        // Gets a fresh id. The next step records the text size relative to the container width,
        // for example 40 / 800 = 0.05. The paint is then set up and the border and buttons are
        // matched to the current editable state.
        id = generateViewId()

        // 记录字号相对父容器宽度的比例
        textModel.textSizeRatio = textModel.scaledTextSize / textModel.containerSize.width

        // 初始化测量画笔
        applyTextPaint()
        onSelectedChanged(isEditable())
    }

    // 测量画笔
    fun applyTextPaint() {
        // layoutPaint measures at defaultTextSize rather than the scaled size, so computeSize
        // reflects that size, with letter spacing restored later by setLetterSpacing.
        layoutPaint.textSize = defaultTextSize
        layoutPaint.letterSpacing = 0f
        layoutPaint.textAlign = toPaintAlign(textModel.layoutAlignment)
        layoutPaint.typeface = textModel.loadTypeface()
    }

    fun computeSize(): Size {

        val extraSpacingHeight = textModel.scaledTextSize * 0.2f

        totalHeight = btnSize.toFloat() // 上下各留半个按钮

        val lines = countLines(textModel.text)

        var textWidth = 0

        for (line in 0 until lines) {
            val lineText = getLineText(line)
            val width = layoutPaint.measureText(lineText).toInt()

            // ① 宽
            if (width > textWidth) {
                textWidth = width
            }

            // ② 高
            val heightBounds = Rect()
            // 测量一行文字的高度
            layoutPaint.getTextBounds(lineText, 0, lineText.length, heightBounds)
            val height = heightBounds.height()

            // 累计文字高度
            totalHeight += height.toFloat() + lineSpacing
        }
        // 末尾再加一段额外间距
        totalHeight += extraSpacingHeight

        // No text gives a square of two buttons, for example 80 x 80 with btnSize 40.
        if (textWidth == 0 || totalHeight.toInt() == 0) {
            return Size(2 * btnSize, 2 * btnSize)  // 空字符
        } else {

            return Size(textWidth + 2 * btnSize, totalHeight.toInt() + btnSize)
        }
    }

    /**
     * The two paints stay separate, so measuring at the default size never disturbs the size,
     * color and spacing used for drawing.
     */
    private val layoutPaint = TextPaint().apply { this.isAntiAlias = true } // 仅用于测量
    private val drawPaint = TextPaint().apply { this.isAntiAlias = true }   // 仅用于绘制
    /**
     * One entry per line, rebuilt on every onMeasure and read by drawTextLines.
     */
    private val textInfos = ArrayList<TextInfo>()

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Whatever the parent's specs give is overwritten by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // [测量]

        textInfos.clear()
        // drawPaint is reloaded from the model on every pass, so a setter's change shows after its
        // requestLayout.
        drawPaint.textSize = textModel.scaledTextSize
        drawPaint.letterSpacing = textModel.letterSpacing
        drawPaint.setColor(Color.parseColor(textModel.textColor))
        drawPaint.textAlign = toPaintAlign(textModel.layoutAlignment)
        drawPaint.typeface = textModel.loadTypeface()

        lineSpacing = (textModel.scaledTextSize * 0.2f) * textModel.lineSpacing
        // Text starts one button below the top: half a button lies outside the border and half
        // inside it.
        totalHeight = btnSize.toFloat() // 按钮

        if (textModel.text.length > 0) {

            val lines = countLines(textModel.text)

            for (line in 0 until lines) {
                val text = getLineText(line)
                val width = drawPaint.measureText(text)

                // 测量一行文字的高度
                val heightBounds = Rect()
                drawPaint.getTextBounds(text, 0, text.length, heightBounds)
                val height = heightBounds.height()

                // 累计多行文字高度
                totalHeight += height.toFloat() + lineSpacing
                textInfos.add(TextInfo(text, width, height, totalHeight)) // 绘制时作为基线 y
            }
            // Trailing gap below the last line; one 30 px line then yields textHeight 90.
            totalHeight += lineSpacing
        }

        // Widest line wins; no lines give 0, which leads to the empty-size branch below.
        val textWidth = if (textInfos.isEmpty()) 0 else textInfos.maxOf { it.width }.toInt()
        val textHeight = totalHeight.toInt()

        // 设置4个角的按钮区域
        ltButton?.region?.set(0, 0, btnSize, btnSize)
        // With btnSize 40, textWidth 100 and textHeight 90, the regions are lt (0,0,40,40), rt
        // (140,0,180,40), lb (0,90,40,130) and rb (140,90,180,130).
        rtButton?.region?.set(btnSize + textWidth, 0, btnSize * 2 + textWidth, btnSize)
        lbButton?.region?.set(0, textHeight, btnSize, btnSize + textHeight)
        rbButton?.region?.set(
            btnSize + textWidth,
            textHeight,
            btnSize * 2 + textWidth,
            btnSize + textHeight
        )
        // Same numbers give a border of (20,20,160,110), through the centers of the four buttons.
        borderRect.set(
            (btnSize / 2f).toInt(), (btnSize / 2f).toInt(),
            (btnSize + textWidth + btnSize / 2f).toInt(),
            (textHeight + btnSize / 2f).toInt()
        )

        // textHeight already holds the top btnSize, so only one more btnSize is added below; 100 x
        // 90 of text measures 180 x 130.
        if (textWidth == 0 || textHeight == 0) {
            setMeasuredDimension(2 * btnSize, 2 * btnSize)  // 空字符
        } else {

            setMeasuredDimension(textWidth + 2 * btnSize, textHeight + btnSize)
        }
    }

    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)

        // The border is drawn first, the buttons over it, and the text last on top.
        if (borderVisibility == View.VISIBLE) drawBorder(canvas)
        if (buttonsVisibility == View.VISIBLE) drawFrameButtons(canvas)
        drawTextLines(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // diagonal is set here only once; ACTION_DOWN and setText update it afterward.
        if (diagonal < 0f) {
            diagonal = computeDiagonal(w, h)
        }
        // A new measured size moves the top-left corner, so the view is centered again on
        // textModel.x/y through refreshFromModel.
        Log.i("wk", "onSizeChanged")

        // 尺寸改变后参数赋值
        refreshFromModel()
    }

    /**
     * Fed only while two or more pointers are down.
     */
    private val scaleDetector = ScaleGestureDetector(context, ScaleListener())

    /**
     * Layout for static mode, built once at construction and replaced on every static-mode
     * countLines call.
     */
    private var staticLayout: StaticLayout = createStaticLayout(
        textModel.text, layoutPaint, Int.MAX_VALUE, textModel.layoutAlignment
    )

    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            var handled = false

            if (isEditable() && textModel.text.isNotEmpty()) {
                scaling = true
                // The pinch factor multiplies the scale, which is then clamped to 0.2..5: 4 x 1.5
                // = 6 becomes 5, and 0.3 x 0.5 = 0.15 becomes 0.2.
                textModel.scale *= detector.scaleFactor
                textModel.scale = max(0.2f, min(textModel.scale, 5f))

                hideButtons()

                // update and layout
                setTextScale(textModel.scale)

                // 应用旋转角度
                setAngle(textModel.rotation)
                handled = true
            }

            return handled
        }

        // A pinch counts as a touch down for the listener, even without a prior ACTION_DOWN
        // report.
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {

            eventListener?.onTouchDown(this@TextWidgetView)
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {

            // Buttons hidden during the pinch return here. scaling itself is cleared only on the
            // next ACTION_UP or ACTION_CANCEL in onTouchEvent.
            if (isEditable() && textModel.text.isNotEmpty()) {
                showButtons()   // 缩放结束后显示按钮
            }

            eventListener?.onTouchUp(this@TextWidgetView)
        }
    }

    /**
     * Half-diagonal of the area inside the button margins: w 180, h 130 and btnSize 40 give
     * sqrt(70^2 + 45^2) = sqrt(6925), about 83.2.
     */
    fun computeDiagonal(w: Int, h: Int): Float {

        // 去掉按钮后, 半宽与半高构成的对角线长度
        return sqrt(
            (w - btnSize).toDouble().div(2).pow(2) +
                    (h - btnSize).toDouble().div(2).pow(2)
        ).toFloat()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Returning false lets the event go on to other views.
        if (!textModel.interactive && !forMakeTemplate) {
            return false
        }

        // A second finger hands the gesture to the pinch detector.
        if (event.pointerCount >= 2) {
            scaleDetector.onTouchEvent(event)
        }

        // Once a pinch has started, single-finger drag and button handling stay off until the
        // gesture ends.
        if (!scaling) {
            when (event.action) {
                // 按下的事件

                MotionEvent.ACTION_DOWN -> {

                    eventListener?.onTouchDown(this@TextWidgetView)

                    // 上一次触点坐标
                    lastPoint.set(event.rawX, event.rawY)
                    // 当前坐标
                    currentPoint.set(event.rawX, event.rawY)

                    // Raw coordinates track drags across the screen, while event.x/y feed the
                    // local hit test.
                    downPoint = PointF(event.rawX, event.rawY)

                    // 0 means no corner was hit and the touch drags the whole view. Button slots
                    // must therefore never be 0. Hidden buttons are not hit.
                    touchMode = if (buttonsVisibility == View.VISIBLE) hitTestButton(event.x.toInt(), event.y.toInt()) else 0

                    // 视图中心在屏幕上的坐标
                    centerOnScreen = getViewCenterOnScreen()

                    // Recomputed on each press, so the bottom-right drag scales relative to the
                    // current text size.
                    computeSize().run {
                        diagonal = computeDiagonal(
                            this.width,
                            this.height
                        )
                    }

                    // 计算放缩比例
                    prevScaleFactor = GestureMath.scaleFactor(lastPoint, centerOnScreen, diagonal)
                }

                // 触点移动的事件
                MotionEvent.ACTION_MOVE -> {

                    // 当前坐标
                    currentPoint.set(event.rawX, event.rawY)

                    // With a touchSlop of 32 px, a 40 px move on either axis marks the gesture as
                    // moved.
                    if (abs(event.rawX - downPoint.x) > touchSlop ||
                        abs(event.rawY - downPoint.y) > touchSlop
                    ) {
                        moved = true
                    }

                    // 未按在按钮上时拖动视图
                    if (touchMode == 0) {

                        // dx and dy come from lastPoint, which is updated after every move, so
                        // each event applies only its own step. A selected view moves itself;
                        // otherwise the listener gets the drag.
                        val dx = event.rawX - lastPoint.x
                        val dy = event.rawY - lastPoint.y

                        // currently selected
                        if (isEditable()) {
                            moveBy(dx, dy)
                        } else {
                            eventListener?.onDrag(this@TextWidgetView, dx, dy)
                        }
                    }

                    // The bottom-right corner scales and rotates, but only for an editable view
                    // with text.
                    if (touchMode == ResourceBitmap.Slot.BOTTOM_RIGHT && isEditable() &&
                        textModel.text.isNotEmpty()
                    ) {     // 如果点击是右下角按钮上,缩放和旋转
                        // The scale changes by the difference between this event's factor and the
                        // last one, not by the absolute factor.
                        curScaleFactor = GestureMath.scaleFactor(
                            currentPoint,
                            centerOnScreen, diagonal
                        )

                        // 计算放缩比例
                        val scaleFactor = curScaleFactor - prevScaleFactor

                        // update
                        textModel.scale += scaleFactor

                        // 进行缩放
                        setTextScale(textModel.scale)
                        prevScaleFactor = curScaleFactor

                        // 限制缩放范围
                        if (textModel.scale < 0.2f) {
                            // The stored scale stays within 0.2..5.
                            textModel.scale = 0.2f
                        }
                        if (textModel.scale > 5f) {
                            textModel.scale = 5f
                        }
                        // 获取与中心点之间的角度, 来设置旋转角度
                        textModel.rotation += GestureMath.angleBetween(
                            centerOnScreen,
                            lastPoint,      // from
                            currentPoint    // to
                        )

                        // 角度捕捉
                        textModel.rotation = GestureMath.snapTo90(context, textModel.rotation)

                        // The rotation grows by the angle swept from lastPoint to currentPoint
                        // around the center, then snaps via GestureMath before it is applied.
                        setAngle(textModel.rotation)
                    }
                    // 记录上一次触点位置
                    lastPoint.set(currentPoint)

                }
            }
        }

        // A cancel ends the gesture as a release does, but is never a tap.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // The release of a pinch ends the pinch only, and counts as neither a tap nor a drag
            // end.
            if (scaling) {
                scaling = false
            } else {
                // Only an ACTION_UP without movement counts as a tap on a button or on the body.
                if (!moved && event.action == MotionEvent.ACTION_UP) {

                    // 判断点击的按钮
                    if (touchMode == ResourceBitmap.Slot.TOP_LEFT) {
                        ltButton?.let { button ->
                            eventListener?.onAction(this@TextWidgetView, button.action)
                        }
                    } else if (touchMode == ResourceBitmap.Slot.TOP_RIGHT) {
                        rtButton?.let { button ->
                            eventListener?.onAction(this@TextWidgetView, button.action)
                        }
                    } else if (touchMode == ResourceBitmap.Slot.BOTTOM_LEFT) {
                        lbButton?.let { button ->
                            eventListener?.onAction(this@TextWidgetView, button.action)
                        }
                    } else if (touchMode == ResourceBitmap.Slot.BOTTOM_RIGHT) {
                        // 右下角按钮只用于缩放旋转, 不触发点击
                    } else {
                        // click
                        eventListener?.onClick(this@TextWidgetView)

                        // The first body tap schedules a reset after 500 ms. A second tap within
                        // 400 ms of the first fires onDoubleTap, so taps at 0 and 300 ms
                        // double-tap. Either way, the second tap clears the counters.
                        tapCount++

                        if (tapCount == 1) {
                            firstTapTime = System.currentTimeMillis()
                            postDelayed({
                                tapCount = 0
                                firstTapTime = 0
                                secondTapTime = 0
                            }, 500)
                        } else if (tapCount == 2) {
                            secondTapTime = System.currentTimeMillis()
                            if (secondTapTime - firstTapTime < 400) {
                                eventListener?.onDoubleTap(this@TextWidgetView)
                            }
                            tapCount = 0
                            firstTapTime = 0
                            secondTapTime = 0
                        }
                    }

                } else if (moved) {
                    // An editable view gets its buttons back; otherwise the listener learns that a
                    // drag it was handling has ended.
                    if (isEditable()) {   // 自身拖动后,显示按钮
                        onTouchReleased()
                    } else {    // 列表拖动后,释放一下
                        eventListener?.onDragEnd(this@TextWidgetView)
                    }

                    eventListener?.onTouchUp(this@TextWidgetView)
                }
            }
            // Every gesture ends with a drag mode and no movement, ready for the next ACTION_DOWN.
            touchMode = 0
            moved = false
        }

        // Reaching here consumes every event, so the view keeps the gesture.
        return true
    }

    /**
     * The color reaches drawPaint in the next onMeasure.
     */
    fun setTextColor(color: String) {
        textModel.textColor = color
        requestLayout()
    }

    fun setText(text: String) {
        textModel.text = text
        // diagonal is refreshed for the new text before the relayout.
        val size = computeSize()
        diagonal = computeDiagonal(size.width, size.height)
        requestLayout()
    }

    fun setLetterSpacing(spacing: Float, request: Boolean = true) {
        textModel.letterSpacing = spacing
        // Keeps measuring in step with drawing, which reads letterSpacing from the model in
        // onMeasure.
        layoutPaint.setLetterSpacing(textModel.letterSpacing)  // 更新测量Paint的间距
        if (request) requestLayout()
    }

    fun setTextScale(scale: Float) {
        textModel.scale = scale
        requestLayout()
    }

    fun setLineSpacing(spacing: Float, request: Boolean = true) {
        textModel.lineSpacing = spacing
        if (request) requestLayout()
    }

    fun setTextAlign(alignment: Int, request: Boolean = true) {
        textModel.textAlign = alignment
        // Both paints get the new alignment, so measuring and the anchor chosen in
        // getDrawTextLineStartX agree.
        val paintAlign = toPaintAlign(textModel.layoutAlignment)
        layoutPaint.setTextAlign(paintAlign)
        drawPaint.setTextAlign(paintAlign)
        if (request) requestLayout()
    }

    fun setTextMode(mode: Int, request: Boolean = true) {
        textModel.orientation = mode
        if (request) requestLayout()
    }

    fun refreshFromModel() {

        // Each setter runs with request=false, so no relayout loop starts; they only sync the
        // paints from the model. The view is then placed with its center at textModel.x/y: x 500,
        // y 300 and a size of 180 x 130 give left 410 and top 235.
        setAngle(textModel.rotation)

        drawPaint.setColor(Color.parseColor(textModel.textColor))
        setLineSpacing(textModel.lineSpacing, false)
        setLetterSpacing(textModel.letterSpacing, false)
        setTextMode(textModel.orientation, false)
        setTextAlign(textModel.textAlign, false)

        val left = (textModel.x - measuredWidth / 2f).toInt()
        val top = (textModel.y - measuredHeight / 2f).toInt()
        layout(
            left,
            top,
            measuredWidth + left,
            measuredHeight + top
        )

        // The margins repeat the position, so the FrameLayout parent keeps it on later layout
        // passes.
        layoutParams = (layoutParams as FrameLayout.LayoutParams).also { params ->
            params.leftMargin = left
            params.topMargin = top
            params.width = measuredWidth
            params.height = measuredHeight
        }

        // The model gets the measured size, including the button margins.
        textModel.width = measuredWidth.toFloat()
        textModel.height = measuredHeight.toFloat()
    }

    fun setAngle(angle: Float) {
        // Kotlin % keeps the sign: 370 becomes 10 and -450 becomes -90.
        rotation = (angle % 360)
    }
}
