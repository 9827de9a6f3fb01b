/*
 * A sticker that loads an image from the file path in a StickerModel and lets the user move it,
 * pinch-scale it, rotate it, flip it, edit it or delete it. Four corner buttons provide the
 * controls. The model is the shared state: every gesture writes x, y, scale, rotation or flipped
 * into it, and refresh then lays the view out from those values. Setup happens on the first
 * attach, when init loads the bitmap in a coroutine. updateSize must fix the base size before
 * setupAll builds the image, the buttons and the listeners, because refresh and the handle math
 * read that size. Taps, drags and action clicks are reported to eventListener.
 */
package puzzle.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import app.canvas.StickerModel
import app.helper.GestureMath
import app.helper.ImageLoader
import app.widget.WidgetData
import frame.FrameView
import app.util.ColorUtil
import app.util.ErrorLogger
import app.util.ViewUtil
import app.sticker.BaseStickerView
import canvas.CanvasView
import com.google.gson.Gson
import com.kuxin.puzzle.R
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

@SuppressLint("ViewConstructor")
class StickerView(
    context: Context,
    private var stickerModel: StickerModel,
    attrs: AttributeSet? = null
) : BaseStickerView(context, attrs) {

    /**
     * Minimum handle movement in pixels before a drag counts. It stays 0 until init reads it from
     * ViewConfiguration.
     */
    private var touchSlop = 0
    /**
     * Raw screen coordinates of the previous body touch event. They are kept in screen space so
     * that moving the view itself does not distort the deltas.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f

    private val deleteDrawable: Drawable by lazy {
        ColorUtil.getDrawable(context, R.drawable.ic_frame_delete)
    }
    private val editDrawable: Drawable by lazy {
        ColorUtil.getDrawable(context, R.drawable.ic_frame_edit)
    }
    private val scaleOrRotationDrawable: Drawable by lazy {
        ColorUtil.getDrawable(context, R.drawable.ic_frame_scale_or_rotation)
    }
    private val flipDrawable: Drawable by lazy {
        ColorUtil.getDrawable(context, R.drawable.ic_frame_flip)
    }

    private val deleteButton: Button by lazy {
        Button(context)
    }
    private val editButton: Button by lazy {
        Button(context)
    }
    private val scaleOrRotationButton: Button by lazy {
        Button(context)
    }
    private val flipButton: Button by lazy {
        Button(context)
    }
    /**
     * One size is shared by all four buttons. refresh adds it around the scaled image, and
     * drawBorder insets the border by half of it.
     */
    private val btnSize: Int by lazy {
        scaleOrRotationDrawable.intrinsicWidth
    }
    /**
     * This is half the diagonal of the unscaled size, e.g. 300 by 400 gives 250, so a handle drag
     * gives the scale itself. It is computed once, on first use; later size changes don't update
     * it.
     */
    private val buttonToViewCenterDistance: Float by lazy {
        sqrt(
            (stickerWidth / 2f).pow(2) +
                    (stickerHeight / 2f).pow(2)
        )
    }
    /**
     * Pinch detector for the body. onTouchEvent feeds it only events that have more than one
     * pointer.
     */
    private val scaleGestureDetector: ScaleGestureDetector by lazy {
        ScaleGestureDetector(context, ScaleListener()).apply {
            GestureMath.disableMinSpan(this)
        }
    }

    /**
     * isMoved separates a click from a drag on release. isDragging records whether a handle drag
     * passed the slop. isScaling suppresses body dragging while a pinch runs.
     */
    private var isMoved = false
    private var isDragging = false
    private var isScaling = false

    /**
     * When true, touch handling and setEditable ignore the model's interactive flag.
     */
    var forMakeTemplate = false
    /**
     * Guards init so the bitmap is loaded and the children are built only once, even if the view
     * is detached and attached again.
     */
    private var isInitialized = false

    /**
     * Base unscaled size. refresh multiplies it by stickerModel.scale and never changes it.
     */
    private var stickerWidth = 0f
    private var stickerHeight = 0f

    private var imageView: ImageView? = null


    override fun getInteractiveState(): Boolean = stickerModel.interactive

    override fun setInteractiveState(value: Boolean) {
        stickerModel.interactive = value
    }

    val stickerAlpha: Float
        get() = stickerModel.alpha

    /**
     * Stays null until the load in init finishes. setupAll and updateSize dereference it with !!.
     */
    private var bitmap: Bitmap? = null
    /**
     * downPoint anchors the slop check for the handle. lastPoint and currentPoint give the
     * per-event rotation step.
     */
    private var touchDownTime = System.currentTimeMillis()
    private var downPoint = PointF()
    private var lastPoint = PointF()
    private var currentPoint = PointF()

    private val borderPaint = Paint()

    init {
        borderPaint.apply {
            isAntiAlias = true
            strokeWidth = context.resources.getDimension(R.dimen.view_border_width)
            color = ColorUtil.getColor(context, R.color.viewBorder)
            style = Paint.Style.STROKE
        }
    }

    /**
     * Round-trips the model through JSON, so the caller gets a separate StickerModel whose changes
     * do not reach the live one.
     */
    override fun getWidgetData(): WidgetData =
        Gson().fromJson(Gson().toJson(stickerModel), StickerModel::class.java)

    /**
     * Outside template mode, the view becomes editable only if the model is interactive as well as
     * the requested value being true.
     */
    override fun setEditable(value: Boolean) {
        if (forMakeTemplate) {
            super.setEditable(value)
        } else {
            super.setEditable(stickerModel.interactive && value)
        }
    }

    /**
     * Shifts the stored center and re-lays out the view. Controls stay hidden during the move and
     * come back through onTouchReleased when the finger lifts.
     */
    override fun moveBy(dx: Float, dy: Float) {
        if (!isEditable()) return
        stickerModel.x += dx
        stickerModel.y += dy
        hideControls()
        refresh()
        onRotationChanged(stickerModel.rotation)
        eventListener?.onMoved(this)
    }

    /**
     * Returning false for a non-interactive sticker lets the touch fall through to views below it.
     * Otherwise the method returns true, so the whole gesture stream keeps arriving here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!stickerModel.interactive && !forMakeTemplate) return false
        if (event.pointerCount > 1) scaleGestureDetector.onTouchEvent(event)
        // While a pinch is active, single-pointer DOWN and MOVE handling is skipped, so scaling
        // does not also drag the view.
        if (!isScaling) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    eventListener?.onTouchDown(this)
                    touchDownTime = System.currentTimeMillis()
                }

                MotionEvent.ACTION_MOVE -> {
                    // isMoved becomes true once the motion stops qualifying as a tap. On
                    // ACTION_UP, false means a click.
                    if (!GestureMath.isTap(lastRawX, lastRawY, event.rawX, event.rawY, touchDownTime)) {
                        isMoved = true
                    }
                    val dx = event.rawX - lastRawX
                    val dy = event.rawY - lastRawY
                    // When editable, the sticker moves itself. Otherwise the delta goes to the
                    // listener, which can pan something else.
                    if (isEditable()) {
                        moveBy(dx, dy)
                    } else {
                        eventListener?.onDrag(this, dx, dy)
                    }
                    // The last position is reset on every move, so dx and dy are per-event deltas
                    // rather than totals since the press.
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                }
            }
        }
        // ACTION_UP is checked outside the isScaling block so that the release that ends a pinch
        // still clears isScaling.
        if (event.action == MotionEvent.ACTION_UP) {
            when {
                isScaling -> isScaling = false
                else -> {
                    when {
                        // A release without movement past the tap test counts as a click, and no
                        // onTouchUp is sent.
                        !isMoved -> {
                            eventListener?.onClick(this)
                        }

                        else -> {
                            if (isEditable()) {
                                onTouchReleased()
                            } else {
                                eventListener?.onDragEnd(this)
                            }
                            eventListener?.onTouchUp(this)
                        }
                    }
                    isMoved = false
                }
            }
        }
        return true
    }

    private fun setRotationDegrees(degrees: Float) {
        // Kotlin's % keeps the sign of the dividend, so 370 becomes 10 and -450 becomes -90, not
        // 270.
        rotation = degrees % 360
    }

    /**
     * Pinch scaling applies only to editable stickers. Begin and end also bracket the gesture with
     * onTouchDown and onTouchUp.
     */
    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!isEditable()) return false
            isScaling = true
            // The scale multiplies by each frame's factor and is clamped to 0.2..5. For example,
            // 4.5 times 1.2 gives 5.4, which is clamped to 5.
            stickerModel.scale *= detector.scaleFactor
            stickerModel.scale = max(0.2f, min(stickerModel.scale, 5f))
            hideControls()
            refresh()
            onRotationChanged(stickerModel.rotation)
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // This fires even when the sticker is not editable. onScaleEnd, by contrast, sends
            // onTouchUp only for an editable sticker.
            eventListener?.onTouchDown(this@StickerView)
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            if (!isEditable()) return
            showControls()
            eventListener?.onTouchUp(this@StickerView)
        }
    }

    /**
     * The image is sized to the model's width and height and centered, which leaves the corners
     * free for the buttons.
     */
    private fun addImageView(bitmap: Bitmap) {
        ImageView(context).apply {
            setImageBitmap(bitmap)
            alpha = stickerModel.alpha
        }.also {
            imageView = it
            val marginParams =
                LayoutParams(
                    stickerModel.width.toInt(),
                    stickerModel.height.toInt()
                )
            marginParams.gravity = Gravity.CENTER

            addView(it, marginParams)
        }
    }

    // Called whenever the sticker's rotation may have changed; no-op by default.
    open fun onRotationChanged(newRotation: Float) {
    }

    private fun hideControls() {
        setControlsVisibility(GONE)
    }

    private fun showControls() {
        setControlsVisibility(VISIBLE)
    }


    /**
     * onSelectedChanged sets the same four buttons to the same visibility and also invalidates, so
     * the border redraws.
     */
    private fun setControlsVisibility(visibility: Int) {
        deleteButton.visibility = visibility
        editButton.visibility = visibility
        scaleOrRotationButton.visibility = visibility
        flipButton.visibility = visibility
    }

    /**
     * Updates both the visible image and the model. refresh calls this with the model's own alpha
     * to reapply it.
     */
    override fun setStickerAlpha(alpha: Float) {
        imageView?.alpha = alpha
        stickerModel.alpha = alpha
    }

    private fun onEditClick(clickedView: View) {
        eventListener?.onAction(this, FrameView.StickerAction.EDIT)
    }

    private fun onDeleteClick(clickedView: View) {
        eventListener?.onAction(this, FrameView.StickerAction.DELETE)

    }

    /**
     * Wraps the toggle in onTouchDown and onTouchUp, so the listener sees it as one complete
     * change.
     */
    private fun onFlipClick(clickedView: View) {
        eventListener?.onTouchDown(this)
        stickerModel.flipped = !stickerModel.flipped
        updateFlip(stickerModel.flipped)
        eventListener?.onTouchUp(this)
    }

    /**
     * Only the image is mirrored, around the vertical axis. The buttons and border keep their
     * orientation.
     */
    private fun updateFlip(flipped: Boolean) {
        if (flipped) {
            imageView?.rotationY = 180f
        } else {
            imageView?.rotationY = 0f
        }
    }


    override fun onDraw(canvas: Canvas) {
        if (isEditable()) drawBorder(canvas)
    }

    /**
     * The inset of half a button puts the border lines through the button centers. For example, a
     * btnSize of 48 gives a 24-pixel inset on every side.
     */
    private fun drawBorder(canvas: Canvas) {
        canvas.drawRect(
            btnSize / 2f, btnSize / 2f, width - btnSize / 2f,
            height - btnSize / 2f,
            borderPaint
        )
    }

    /**
     * Computes a center point halfway between the delete control
     * and the rotate control, so that rotation happens around the
     * center of the view rather than around the rotate/scale control.
     */
    private fun computeCenterPoint(deleteControl: View, rotateControl: View): PointF {
        // Worked example: the view and the delete button are at screen position (100, 100), and a
        // 48-pixel rotate button is at (400, 500). That button's far corner is (448, 548), so dx
        // is 174 and dy is 224, and the result is (274, 324). The sign checks let the offset point
        // the other way when the view is rotated.
        val locStickerView = intArrayOf(0, 0)
        val locDeleteControl = intArrayOf(0, 0)
        val locRotateControl = intArrayOf(0, 0)
        this.getLocationOnScreen(locStickerView)
        deleteControl.getLocationOnScreen(locDeleteControl)
        rotateControl.getLocationOnScreen(locRotateControl)
        // getLocationOnScreen gives the rotate button's top-left corner. Adding its size reaches
        // the outer corner, opposite the delete button's top-left corner.
        locRotateControl[0] = locRotateControl[0] + rotateControl.width
        locRotateControl[1] = locRotateControl[1] + rotateControl.height
        val dx = abs(locRotateControl[0] - locDeleteControl[0]) * 0.5f
        val dy = abs(locRotateControl[1] - locDeleteControl[1]) * 0.5f
        val x: Float
        val y: Float
        x = if (locStickerView[0] < locRotateControl[0]) {
            locStickerView[0] + dx
        } else {
            locStickerView[0] - dx
        }
        y = if (locStickerView[1] < locRotateControl[1]) {
            locStickerView[1] + dy
        } else {
            locStickerView[1] - dy
        }
        return PointF(x, y)
    }

    @SuppressLint("ClickableViewAccessibility", "Range")
    private fun setupListeners() {
        deleteButton.setOnClickListener { this.onDeleteClick(it) }
        editButton.setOnClickListener {
            onEditClick(it)
        }

        // The center is first computed during setup. Each handle press recomputes it, because the
        // view may have moved or rotated since then.
        var centerPointOnScreen: PointF =
            computeCenterPoint(deleteButton, scaleOrRotationButton)

        scaleOrRotationButton.setOnTouchListener { _: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downPoint.set(event.rawX, event.rawY)
                    lastPoint.set(event.rawX, event.rawY)
                    centerPointOnScreen =
                        computeCenterPoint(deleteButton, scaleOrRotationButton)
                    eventListener?.onTouchDown(this)
                }

                MotionEvent.ACTION_MOVE -> {
                    currentPoint.set(event.rawX, event.rawY)
                    // Slop is measured from the press point, not from the last point, so slow
                    // movement still starts a drag once the total distance exceeds touchSlop.
                    if (Math.abs(currentPoint.x - downPoint.x) > touchSlop ||
                        Math.abs(currentPoint.y - downPoint.y) > touchSlop
                    ) {
                        isDragging = true
                        // The scale is set as an absolute value from the finger's position
                        // relative to the center, with buttonToViewCenterDistance as the
                        // reference. Rotation instead accumulates the angle step from lastPoint to
                        // currentPoint.
                        stickerModel.scale =
                            GestureMath.scaleFactor(
                                currentPoint,
                                centerPointOnScreen,
                                buttonToViewCenterDistance
                            )
                        stickerModel.rotation += GestureMath.angleBetween(
                            centerPointOnScreen, lastPoint, currentPoint
                        )
                        stickerModel.rotation = GestureMath.snapTo90(context, stickerModel.rotation)
                        refresh()
                        onRotationChanged(stickerModel.rotation)
                        // Advancing lastPoint makes each angleBetween call cover only the latest
                        // step. Without it, the rotation would add the whole arc again on every
                        // event.
                        lastPoint.set(currentPoint)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // On release the rotation is passed through snapTo45, stored, and applied to
                    // the view directly, without a full refresh.
                    stickerModel.rotation = GestureMath.snapTo45(stickerModel.rotation)
                    setRotationDegrees(stickerModel.rotation)

                    // The rotation is adjusted on every release, but onTouchUp fires only if a
                    // drag passed the slop.
                    if (isDragging) eventListener?.onTouchUp(this)

                    isDragging = false
                }
            }

            true
        }

        flipButton.setOnClickListener { this.onFlipClick(it) }

    }

    /**
     * The outer size is the model size plus one delete-drawable size. The four buttons go in the
     * corners: delete top-start, edit top-end, scale and rotate bottom-end, flip bottom-start.
     * Every button is set non-clickable here, but the setOnClickListener calls that setupListeners
     * makes afterwards make delete, edit and flip clickable again.
     */
    private fun setupViews() {
        id = generateViewId()
        layoutParams = LayoutParams(
            (stickerModel.width + deleteDrawable.intrinsicWidth).toInt(),
            (stickerModel.height + deleteDrawable.intrinsicHeight).toInt()
        )
        // View groups skip onDraw by default. Without this line, the border would never be drawn.
        setWillNotDraw(false)

        deleteButton.apply {
            background = deleteDrawable
            isFocusable = false
            setFocusableInTouchMode(false)
            isClickable = false
        }.run {
            addView(this, LayoutParams(btnSize, btnSize).apply {
                gravity = Gravity.TOP or Gravity.START
            })
            this
        }

        editButton.apply {
            background = editDrawable
            isFocusable = false
            setFocusableInTouchMode(false)
            isClickable = false
        }.run {
            addView(this, LayoutParams(btnSize, btnSize).apply {
                gravity = Gravity.TOP or Gravity.END
            })
            this
        }

        scaleOrRotationButton.apply {
            background = scaleOrRotationDrawable
            isFocusable = false
            setFocusableInTouchMode(false)
            isClickable = false
        }.run {
            addView(this, LayoutParams(btnSize, btnSize).apply {
                gravity = Gravity.BOTTOM or Gravity.END
            })
            this
        }

        flipButton.apply {
            background = flipDrawable
            isFocusable = false
            setFocusableInTouchMode(false)
            isClickable = false
        }.run {
            addView(this, LayoutParams(btnSize, btnSize).apply {
                gravity = Gravity.BOTTOM or Gravity.START
            })
            this
        }
    }

    /**
     * The parent CanvasView is notified on every attach and detach, but init runs only on the
     * first attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInitialized) {
            isInitialized = true
            init()
        }
        (parent as? CanvasView)?.notifyChanged()
        eventListener?.onAttached(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (parent as? CanvasView)?.notifyChanged()
    }

    override fun onSelectedChanged(visible: Boolean) {
        val visibility = if (visible) VISIBLE else GONE
        deleteButton.visibility = visibility
        scaleOrRotationButton.visibility = visibility
        editButton.visibility = visibility
        flipButton.visibility = visibility
        invalidate()
    }

    /**
     * Records the current on-screen rectangle into the model, so it is saved with the rest of the
     * sticker data.
     */
    override fun saveViewRect() {
        stickerModel.viewRect = ViewUtil.getViewRect(this)
    }

    /**
     * Paired with hideControls in moveBy, this brings the buttons back once a drag of an editable
     * sticker ends.
     */
    override fun onTouchReleased() {
        if (!isEditable()) return
        showControls()
    }

    private fun init() {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        // Any exception from the load or the setup is logged and swallowed. A null bitmap triggers
        // a NullPointerException from !!, and the view is then left without an image or buttons.
        launch {
            try {
                bitmap = loadBitmap(context)
                updateSize()
                setupAll()
            } catch (e: Exception) {
                ErrorLogger.log(e.message ?: "")
            }
        }
    }

    private fun updateSize() {
        // With no stored size, width defaults to a third of the loaded bitmap's width, and height
        // follows the loaded bitmap's aspect ratio. For example, 900 gives 300, and a 600x400
        // bitmap then gives 200. This requires the loaded bitmap to be non-null.
        if (stickerModel.width.toInt() == 0 || stickerModel.height.toInt() == 0) {
            stickerWidth = bitmap!!.width / 3f
            stickerHeight = stickerWidth / (1f * bitmap!!.width / bitmap!!.height)
            stickerModel.width = stickerWidth
            stickerModel.height = stickerHeight
        } else {
            // A stored size is taken as the base that scale multiplies. duplicate divides by scale
            // for this reason.
            stickerWidth = stickerModel.width
            stickerHeight = stickerModel.height
        }
    }

    /**
     * Order matters here. The image view exists before refresh resizes it. setupViews installs the
     * LayoutParams that refresh casts. The listeners come last because computeCenterPoint reads
     * button positions.
     */
    private fun setupAll() {
        addImageView(bitmap!!)
        setupViews()
        refresh()
        setupListeners()
        onSelectedChanged(isEditable())
    }

    /**
     * The result is nullable. init handles a null result only through the !! failures that follow
     * it.
     */
    private suspend fun loadBitmap(context: Context): Bitmap? {
        return ImageLoader.loadBitmapFromLocal(
            context,
            stickerModel.filePath,
            Size(Int.MIN_VALUE, Int.MIN_VALUE)
        )
    }

    /**
     * When the view is already a child, it swaps in a JSON copy of the given model and refreshes.
     * Otherwise it adds itself using the model's layout params and calls itself once more, and
     * that second call takes the first branch.
     */
    fun attachTo(viewGroup: ViewGroup, model: StickerModel) {
        if (viewGroup.indexOfChild(this) != -1) {
            stickerModel = Gson().fromJson(Gson().toJson(model), StickerModel::class.java)
            refresh()
        } else {
            viewGroup.addView(this, model.layoutParams)
            attachTo(viewGroup, model)
        }
    }

    /**
     * Worked example: a base size of 300 by 200, scale 1.5 and btnSize 48 give an outer size of
     * 498 by 348. With the center at (500, 400), integer halving gives left 251 and top 226.
     */
    override fun refresh() {
        setRotationDegrees(stickerModel.rotation)
        updateFlip(stickerModel.flipped)
        setStickerAlpha(stickerModel.alpha)

        val finalImageSizeW = (stickerWidth * stickerModel.scale + btnSize).toInt()
        val finalImageSizeH = (stickerHeight * stickerModel.scale + btnSize).toInt()

        val left = (stickerModel.x - finalImageSizeW / 2).toInt()
        val top = (stickerModel.y - finalImageSizeH / 2).toInt()

        layout(
            left, top,
            left + finalImageSizeW, top + finalImageSizeH
        )

        (layoutParams as LayoutParams).apply {
            width = finalImageSizeW
            height = finalImageSizeH
            setMargins(left, top, 0, 0)
            layoutParams = this
        }

        // The model stores the scaled size, which is why getWidgetData reflects the size on screen
        // and duplicate has to divide it back.
        imageView?.let {
            stickerModel.width = stickerWidth * stickerModel.scale
            stickerModel.height = stickerHeight * stickerModel.scale
            it.layoutParams = (it.layoutParams.apply {
                width = stickerModel.width.toInt()
                height = stickerModel.height.toInt()
            })
        }
    }

    /**
     * The copy is offset by 30 pixels on each axis and gets a new view id. It loads its own bitmap
     * when it is attached.
     */
    fun duplicate(): StickerView {
        val dup = Gson().fromJson(Gson().toJson(stickerModel), StickerModel::class.java)
        dup.apply {
            x += 30
            y += 30
            // The stored size is the scaled one; updateSize takes it as the base that scale
            // multiplies, so the copy stores the base.
            width /= scale
            height /= scale
        }
        return StickerView(context, dup).apply {
            id = generateViewId()
        }
    }

}
