/*
 * A photo sticker for a puzzle canvas that the user can drag, pinch, rotate, flip, resize by its
 * edges and filter. Its state lives in an ImageElement: x and y are the centre, the unscaled size
 * sits in baseWidth and baseHeight, and scaleY is the uniform scale. On first attach,
 * initializeView loads the bitmap, works out the base size, adds the inner ImageView and its
 * buttons, then lays the view out. Every gesture changes the model and then calls updateLayout,
 * which rebuilds the frame and the photo size from it. The gestures share touch fields such as
 * lastRawX, downPoint and moved, and listeners hear each gesture as onTouchDown followed by
 * onTouchUp or onClick.
 */
package puzzle.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.children
import app.canvas.ImageElement
import frame.FrameView.StickerAction
import model.Filter
import app.helper.GestureMath
import app.helper.ImageLoader
import app.helper.ImageSizeUtil
import com.google.gson.Gson
import app.widget.WidgetData
import app.sticker.BaseStickerView
import canvas.CanvasView
import app.util.ColorUtil
import app.util.ErrorLogger
import app.util.FilterUtil
import app.util.ViewUtil
import com.kuxin.puzzle.R
import java.io.File
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class PuzzleImageView constructor(
        context: Context,
        private var imageModel: ImageElement,
        attrs: AttributeSet? = null
    ) : BaseStickerView(context, attrs) {
    /**
     * Distance in pixels, taken from ViewConfiguration in initializeView, that an edge drag must
     * travel from its down point before it counts as moved.
     */
    private var touchSlop = 0
    /**
     * Screen position at the previous touch event. Drags take their per-event delta from this and
     * rawX or rawY.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f
    private var rawX = 0f
    private var rawY = 0f
    /**
     * Controls the edit and delete buttons and the four edge drag bars. copy() carries it over to
     * the new view.
     */
    private var supportDragBorderChangeSize: Boolean = false
    /**
     * Which edge bar is being dragged: 1 left, 2 top, 3 right, 4 bottom. getRotationDelta reads it
     * to pick the horizontal or the vertical axis.
     */
    private var touchMode: Int = 0
    /**
     * True once the current gesture has gone past the tap test. It decides between reporting
     * onTouchUp and reporting onClick.
     */
    private var moved = false
    /**
     * Set while a pinch runs. Single-finger dragging is skipped meanwhile, and the next ACTION_UP
     * only clears the flag.
     */
    private var scaling = false
    /**
     * Set only when the corner handle really moved, so a plain press on it sends no onTouchUp.
     */
    private var scaleOrRotating = false
    var isPhotoFrame: Boolean = false
        private set
    /**
     * In template mode, loadBitmap sizes the photo from its file, touches are accepted even when
     * the photo is not interactive, and setEditable skips the interactive check.
     */
    private var forMakeTemplate: Boolean = false
    /**
     * onAttachedToWindow can run again after a detach, so this flag keeps initializeView to a
     * single run.
     */
    private var initialized = false
    /**
     * Unscaled photo size. The size on screen is this times imageModel.scaleY.
     */
    private var baseWidth = 0f
    private var baseHeight = 0f
    /**
     * The decoded photo. filterBitmap is the filter's image, and filteredBitmap is the two
     * combined by FilterUtil.
     */
    private var sourceBitmap: Bitmap? = null
    private var filterBitmap: Bitmap? = null
    private var filteredBitmap: Bitmap? = null
    private var imageView: ImageView? = null
    private val deleteDrawable by lazy { ColorUtil.getDrawable(context, R.drawable.ic_frame_delete) }
    private val editDrawable by lazy { ColorUtil.getDrawable(context, R.drawable.ic_frame_edit) }
    private val scaleOrRotationDrawable by lazy { ColorUtil.getDrawable(context, R.drawable.ic_frame_scale_or_rotation) }
    private val flipDrawable by lazy { ColorUtil.getDrawable(context, R.drawable.ic_frame_flip) }
    private val verticalBarDrawable by lazy { ColorUtil.getDrawable(context, R.drawable.ic_vertical_drag_bar) }
    private val horizontalBarDrawable by lazy { ColorUtil.getDrawable(context, R.drawable.ic_horizontal_drag_bar) }
    private val deleteButton by lazy { Button(context) }
    private val editButton by lazy { Button(context) }
    private val scaleOrRotationButton by lazy { Button(context) }
    private val flipButton by lazy { Button(context) }
    private val leftDragButton by lazy { Button(context) }
    private val topDragButton by lazy { Button(context) }
    private val rightDragButton by lazy { Button(context) }
    private val bottomDragButton by lazy { Button(context) }
    /**
     * Every control button is a square of this side. The frame is one buttonSize wider and taller
     * than the photo, so each button centre sits on a photo corner or edge.
     */
    private val buttonSize: Int by lazy { scaleOrRotationDrawable.intrinsicWidth }
    private val borderPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = context.resources.getDimension(R.dimen.view_border_width)
        color = ColorUtil.getColor(context, R.color.viewBorder)
        style = Paint.Style.STROKE
    }

    private var downPoint = PointF()
    private var movePoint = PointF()
    private var currentPoint = PointF()
    /**
     * Compared against in GestureMath.isTap to tell a tap from a drag.
     */
    private var touchDownTime = System.currentTimeMillis()
    private val scaleGestureDetector by lazy {
        ScaleGestureDetector(context, ScaleListener()).also {
            GestureMath.disableMinSpan(it)
        }
    }
    /**
     * getCenterPoint returns this one shared instance, so a caller that keeps it sees it
     * overwritten by the next call.
     */
    private val centerPoint = PointF(imageModel.x, imageModel.y)

    /**
     * The intensity is stored as imageModel.opacity. The filter is applied again only when both
     * the source and the filter bitmaps are loaded; otherwise only the value is stored.
     */
    var filterIntensity: Float
        get() = imageModel.opacity
        set(value) {
            imageModel.opacity = value
            sourceBitmap?.let { bitmap ->
                filterBitmap
                    ?.let { filterBitmap ->
                        filteredBitmap = FilterUtil.applyFilter(bitmap, context, filterBitmap, value)
                        // The filtered bitmap keeps the source density so it is drawn at the same
                        // scale.
                        filteredBitmap?.density = bitmap.density
                        imageView?.setImageBitmap(filteredBitmap)
                    }
            }
        }
    /**
     * Width over height of the shown drawable, for example 1200x800 gives 1.5. It is 0 when there
     * is no image view or drawable yet.
     */
    val imageRatio: Float
        get() =
            imageView?.drawable?.let {  drawable ->
                drawable.intrinsicWidth * 1f / drawable.intrinsicHeight * 1f
            }?: let {
                0f
            }
    val imageViewAlpha: Float
        get() = imageModel.alpha

    /** The photo's opacity, 0 to 1. */
    fun setImageAlpha(alpha: Float) {
        // This changes the model and the inner photo view, not the frame's own alpha that
        // setStickerAlpha sets.
        imageModel.alpha = alpha
        imageView?.alpha = alpha
    }

    override fun getInteractiveState(): Boolean {
        // This flag makes onTouchEvent ignore touches outside template mode, and it makes
        // setEditable refuse editing.
        return imageModel.isInteractive
    }

    override fun setInteractiveState(interactive: Boolean) {
        imageModel.isInteractive = interactive
    }

    override fun getWidgetData(): WidgetData {
        // The Gson round trip builds a separate ImageElement, so callers can't change this view's
        // model through the result.
        return Gson().fromJson(Gson().toJson(imageModel), ImageElement::class.java)
    }

    fun getCenterPoint(): PointF {
        centerPoint.set(imageModel.x, imageModel.y)
        return centerPoint
    }

    fun getIsPhotoFrame(): Boolean = isPhotoFrame

    fun getForMakeTemplate(): Boolean = forMakeTemplate

    /**
     * The copy is not attached to any parent, and it gets a fresh view id. Its isPhotoFrame and
     * forMakeTemplate start false; only supportDragBorderChangeSize is carried over.
     */
    fun copy(): PuzzleImageView {
        val copyModel = Gson().fromJson(Gson().toJson(imageModel), ImageElement::class.java).apply {
            // The copy is shifted 30 px right and down, for example (100, 200) becomes (130, 230).
            x += 30f
            y += 30f
            // A template's photo is placed again from its ratios when it loads.
            ratioX = x / containerSize.width
            ratioY = y / containerSize.height
        }
        return PuzzleImageView(context, copyModel).apply {
            id = View.generateViewId()
            this@apply.supportDragBorderChangeSize = this@PuzzleImageView.supportDragBorderChangeSize
        }
    }

    private fun drawBorder(canvas: Canvas) {
        // The rectangle is inset by half a button on every side, so it traces the photo's edges
        // inside the enlarged frame.
        canvas.drawRect(buttonSize / 2f, buttonSize / 2f,
            width - buttonSize / 2f, height - buttonSize / 2f,
            borderPaint)
    }

    fun setFlipped(flipped: Boolean) {
        imageView?.let {
            // Only the inner photo is mirrored, through a 180 degree turn about its Y axis. The
            // buttons and border stay as they are.
            it.rotationY = if (flipped) {
                180f
            } else {
                0f
            }
        }
    }

    /**
     * Takes half the span from button1's top-left corner to button2's bottom-right corner and adds
     * it to, or subtracts it from, this view's on-screen origin. Example: origin (100, 300),
     * button1 at (100, 300) and button2 ending at (500, 600) give dx 200 and dy 150, so the centre
     * is (300, 450).
     */
    private fun getButtonCenterOnScreen(button1: View, button2: View): PointF {
        val parentLocations = intArrayOf(0, 0)
        this.getLocationOnScreen(parentLocations)

        val button1Locations = intArrayOf(0, 0)
        button1.getLocationOnScreen(button1Locations)
        val button2Locations = intArrayOf(0, 0)
        button2.getLocationOnScreen(button2Locations)
        button2Locations[0] += button2.width
        button2Locations[1] += button2.height
        val dx = abs(button2Locations[0] - button1Locations[0]) * 0.5f
        val dy = abs(button2Locations[1] - button1Locations[1]) * 0.5f

        val centerPointOnScreen = PointF()
        // The sign depends on whether the view's origin lies before button2's far corner on each
        // axis.
        centerPointOnScreen.x = if (parentLocations[0] < button2Locations[0]) {
            parentLocations[0] + dx
        } else {
            parentLocations[0] - dx
        }
        centerPointOnScreen.y = if (parentLocations[1] < button2Locations[1]) {
            parentLocations[1] + dy
        } else {
            parentLocations[1] - dy
        }
        return centerPointOnScreen
    }

    private fun hideButtons() {
        // Only the corner buttons change here; the edge drag bars keep their visibility.
        setButtonsVisibility(GONE)
    }

    private fun initializeView() {
        // The order below matters. initSizeFromImage reads sourceBitmap, and updateLayout needs
        // the layout params from setupViews and the image view from addImageView. An exception
        // stops the remaining steps and is only logged.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        launch {
            try {
                loadBitmap()
                initSizeFromImage()
                addImageView()
                setupViews()
                updateLayout()

                setupButtonListeners()
                onSelectedChanged(isEditable())
            } catch (e: Exception) {
                // A missing exception message is logged as an empty string.
                ErrorLogger.log(e.message?:"")
            }
        }
    }

    /***
     * 图片拖拽手势设置
     */
    @SuppressLint("ClickableViewAccessibility", "Range")
    private fun setupButtonListeners() {
        deleteButton.setOnClickListener(this::onDeleteClick)
        editButton.setOnClickListener(this::onEditClick)

        // The centre is first taken at setup time and then taken again on each press, because the
        // view may have moved in between.
        var centerPointOnScreen = getButtonCenterOnScreen(deleteButton, scaleOrRotationButton)
        // Half-diagonal of the photo at press time. It is the reference distance for the scale
        // factor during this drag.
        var tempButtonToViewCenterDistance = 0f
        scaleOrRotationButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downPoint.set(event.rawX, event.rawY)
                    movePoint.set(event.rawX, event.rawY)
                    centerPointOnScreen = getButtonCenterOnScreen(deleteButton, scaleOrRotationButton)
                    tempButtonToViewCenterDistance = getButtonToViewCenterDistance()
                    eventListener?.onTouchDown(this@PuzzleImageView)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Kotlin's index-set syntax calls PointF.set(x, y), so this stores the raw
                    // coordinates.
                    currentPoint[event.rawX] = event.rawY

                    // Any nonzero travel counts here; touch slop is not applied to this handle.
                    if (abs(currentPoint.x - downPoint.x) > 0
                        || abs(currentPoint.y - downPoint.y) > 0
                    ) {

                        scaleOrRotating = true
                        // The scale is replaced, not multiplied, so each move event sets the whole
                        // scale from the current finger and the reference distance.
                        imageModel.scaleY =
                            GestureMath.scaleFactor(currentPoint, centerPointOnScreen, tempButtonToViewCenterDistance)
                        // Rotation builds up from the angle between the previous and the current
                        // finger position around the centre, and snapTo90 then adjusts the total.
                        imageModel.rotation +=
                            GestureMath.angleBetween(centerPointOnScreen, movePoint, currentPoint)
                        imageModel.rotation = GestureMath.snapTo90(context, imageModel.rotation)

                        updateLayout()
                        onRotationChanged(imageModel.rotation)
                        // Moving movePoint forward keeps the next angle relative to this event
                        // only.
                        movePoint.set(currentPoint)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // On release the stored rotation goes through snapTo45 and the view's rotation
                    // is set from it again.
                    imageModel.rotation = GestureMath.snapTo45(imageModel.rotation)
                    setRotationAngle(imageModel.rotation)
                    if (scaleOrRotating) {
                        eventListener?.onTouchUp(this@PuzzleImageView)
                    }
                    scaleOrRotating = false
                }
            }
            true
        }
        flipButton.setOnClickListener(this::onFlipClick)
        leftDragButton.setOnTouchListener(this::onLeftDragTouch)
        rightDragButton.setOnTouchListener(this::onRightDragTouch)
        topDragButton.setOnTouchListener(this::onTopDragTouch)
        bottomDragButton.setOnTouchListener(this::onBottomDragTouch)
    }

    private fun onDeleteClick(view: View) {
        eventListener?.onAction(this, StickerAction.DELETE)
    }

    private fun onEditClick(view: View) {
        eventListener?.onAction(this, StickerAction.EDIT)
    }

    private fun onFlipClick(view: View) {
        // Wrapping the flip in onTouchDown and onTouchUp lets the listener treat it as one
        // finished edit.
        eventListener?.onTouchDown(this@PuzzleImageView)
        imageModel.flipped = !imageModel.flipped
        setFlipped(imageModel.flipped)
        eventListener?.onTouchUp(this@PuzzleImageView)
    }

    /**
     * The four edge handlers share this pattern. A press hides the corner buttons. Every move
     * resizes, while moved is set only past touchSlop on the handle's own axis. Any other action,
     * such as up or cancel, shows the buttons again and reports onTouchUp only if the drag moved.
     */
    private fun onLeftDragTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                eventListener?.onTouchDown(this@PuzzleImageView)
                downPoint.set(event.rawX, event.rawY)
                lastRawX = event.rawX
                lastRawY = event.rawY
                hideButtons()
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(event.rawX - downPoint.x) >= touchSlop) {
                    moved = true
                }
                // Stored before resizing so getRotationDelta projects onto the horizontal axis.
                touchMode = 1
                rawX = event.rawX
                rawY = event.rawY
                resizeWidthLeft()
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            else -> {
                showButtonsIfBackground()
                if (moved) {
                    eventListener?.onTouchUp(this@PuzzleImageView)
                    moved = false
                }
            }
        }
        return true
    }

    private fun onTopDragTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                eventListener?.onTouchDown(this@PuzzleImageView)
                downPoint.set(event.rawX, event.rawY)
                lastRawX = event.rawX
                lastRawY = event.rawY
                hideButtons()
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(event.rawY - downPoint.y) >= touchSlop) {
                    moved = true
                }
                // Mode 2 makes getRotationDelta use the vertical axis.
                touchMode = 2
                rawX = event.rawX
                rawY = event.rawY
                resizeHeightTop()
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            else -> {
                showButtonsIfBackground()
                if (moved) {
                    eventListener?.onTouchUp(this@PuzzleImageView)
                    moved = false
                }
            }
        }
        return true
    }

    private fun onBottomDragTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                eventListener?.onTouchDown(this@PuzzleImageView)
                downPoint.set(event.rawX, event.rawY)
                lastRawX = event.rawX
                lastRawY = event.rawY
                hideButtons()
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(event.rawY - downPoint.y) >= touchSlop) {
                    moved = true
                }
                touchMode = 4
                rawX = event.rawX
                rawY = event.rawY
                resizeHeightBottom()
                // rawX and rawY already hold this event's coordinates, so this matches the other
                // handlers.
                lastRawX = rawX
                lastRawY = rawY
            }
            else -> {
                showButtonsIfBackground()
                if (moved) {
                    eventListener?.onTouchUp(this@PuzzleImageView)
                    moved = false
                }
            }
        }
        return true
    }

    private fun onRightDragTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                eventListener?.onTouchDown(this@PuzzleImageView)
                downPoint.set(event.rawX, event.rawY)
                lastRawX = event.rawX
                lastRawY = event.rawY
                hideButtons()
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(event.rawX - downPoint.x) >= touchSlop) {
                    moved = true
                }
                touchMode = 3
                rawX = event.rawX
                rawY = event.rawY
                resizeWidthRight()
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            else -> {
                showButtonsIfBackground()
                if (moved) {
                    eventListener?.onTouchUp(this@PuzzleImageView)
                    moved = false
                }
            }
        }
        return true
    }

    private fun getButtonToViewCenterDistance(): Float {
        // Half of the unscaled diagonal, for example 300x400 gives 250.
        return sqrt((baseWidth / 2f).pow(2f) + (baseHeight / 2f).pow(2f))
    }

    private fun getRotationDelta(): Float {
        // Finger travel since the last event. It is projected onto the dragged axis of the rotated
        // view in 45 degree sectors.
        val offsetX = rawX - lastRawX
        val offsetY = rawY - lastRawY
        val rotation = imageModel.rotation
        val dragHorizontal = touchMode == 1 || touchMode == 3

        // Kotlin's % keeps the sign, so -90 stays -90 here and becomes 270 below. Any whole
        // multiple of 360 takes the early return.
        var normalized = rotation % 360
        if (normalized == 0f) {
            return if (dragHorizontal) offsetX else offsetY
        }
        if (normalized < 0f) {
            normalized += 360
        }
        // Map the finger offset onto the view's own axes for the current rotation
        return when {
            // Example: at 90 degrees, a left-bar drag 10 px down gives offsetY, that is +10. At
            // 270 degrees the same drag gives -10.
            normalized <= 45f -> if (dragHorizontal) offsetX else offsetY
            normalized <= 90f -> if (dragHorizontal) offsetY else -offsetX
            normalized <= 135f -> if (dragHorizontal) offsetY else -offsetX
            normalized <= 180f -> if (dragHorizontal) -offsetX else -offsetY
            normalized <= 225f -> if (dragHorizontal) -offsetX else -offsetY
            normalized <= 270f -> if (dragHorizontal) -offsetY else offsetX
            normalized <= 315f -> if (dragHorizontal) -offsetY else offsetX
            else -> if (dragHorizontal) offsetX else offsetY
        }
    }

    /**
     * Moves the centre by half the width change along the view's rotated X axis, since sin(90-r)
     * and cos(90-r) equal cos r and sin r. The offset works out to -delta/2, so viewHalf cancels
     * out.
     */
    private fun adjustWidthOnRotation(rotation: Float, delta: Float, viewHalf: Float) {
        val finalRotation = if (rotation < 0f) rotation + 360 else rotation
        // Example: delta 10 at 90 degrees gives an offset of -5, so dx is 0, dy is 5, and y grows
        // by 5 times the scale.
        val offset = (viewHalf - delta) / 2f - viewHalf / 2f
        val dx = (abs(offset) * sin(Math.PI * (90 - finalRotation) / 180.0)).toFloat()
        val dy = (abs(offset) * cos(Math.PI * (90 - finalRotation) / 180.0)).toFloat()

        if (delta < 0) {
            imageModel.x -= dx * imageModel.scaleY
            imageModel.y -= dy * imageModel.scaleY
        } else {
            imageModel.x += dx * imageModel.scaleY
            imageModel.y += dy * imageModel.scaleY
        }
    }

    /**
     * The angle 90-(90-rotation) is the rotation itself, so the centre moves along (-sin r, cos
     * r), the view's rotated Y axis, by half the height change.
     */
    private fun adjustHeightOnRotation(rotation: Float, delta: Float, viewHalf: Float) {
        val offset = (viewHalf - delta) / 2f - viewHalf / 2f
        val dx = (abs(offset) * sin(Math.PI * (90 - (90 - rotation)) / 180.0)).toFloat()
        val dy = (abs(offset) * cos(Math.PI * (90 - (90 - rotation)) / 180.0)).toFloat()

        if (delta < 0) {
            imageModel.x += dx * imageModel.scaleY
            imageModel.y -= dy * imageModel.scaleY
        } else {
            imageModel.x -= dx * imageModel.scaleY
            imageModel.y += dy * imageModel.scaleY
        }
    }

    private fun resizeWidthLeft() {
        // Dividing by the scale turns screen pixels into unscaled units. Example: scale 2 and a 20
        // px drag right give a delta of 10.
        val delta = getRotationDelta() / imageModel.scaleY
        val newWidth = baseWidth - delta
        // A negative result drops the event, while zero width is allowed.
        if (newWidth < 0) return

        val rotation = imageModel.rotation % 360
        if (rotation == 0f) {
            // Shifting the centre by half the change keeps the right edge fixed. Example: base 300
            // at scale 2, delta 10, so the width becomes 290, x grows by 10, and the right edge
            // stays at x+300.
            imageModel.x += (delta / 2f) * imageModel.scaleY
        } else {
            adjustWidthOnRotation(rotation, delta, baseWidth)
        }

        baseWidth = newWidth
        updateLayout()
    }

    private fun resizeWidthRight() {
        val delta = getRotationDelta() / imageModel.scaleY
        // Dragging the right bar outward grows the width, and the half shift of the centre keeps
        // the left edge fixed.
        val newWidth = baseWidth + delta
        if (newWidth < 0) return

        val rotation = imageModel.rotation % 360
        if (rotation == 0f) {
            imageModel.x += (delta / 2f) * imageModel.scaleY
        } else {
            adjustWidthOnRotation(rotation, delta, baseWidth)
        }

        baseWidth = newWidth
        updateLayout()
    }

    private fun resizeHeightTop() {
        val delta = getRotationDelta() / imageModel.scaleY
        val newHeight = baseHeight - delta
        if (newHeight < 0) return

        val rotation = imageModel.rotation % 360
        if (rotation == 0f) {
            // At 0 degrees the top edge moves and the bottom edge stays. The centre moves down by
            // half the change.
            imageModel.y += (delta / 2f) * imageModel.scaleY
        } else {
            adjustHeightOnRotation(rotation, delta, baseHeight)
        }

        baseHeight = newHeight
        updateLayout()
    }

    private fun resizeHeightBottom() {
        val delta = getRotationDelta() / imageModel.scaleY
        val newHeight = baseHeight + delta
        if (newHeight < 0) return

        val rotation = imageModel.rotation % 360
        if (rotation == 0f) {
            // The bottom bar's half shift of the centre keeps the top edge fixed.
            imageModel.y += (delta / 2f) * imageModel.scaleY
        } else {
            adjustHeightOnRotation(rotation, delta, baseHeight)
        }

        baseHeight = newHeight
        updateLayout()
    }

    private fun addImageView() {
        imageView = ImageView(context).apply {
            // FIT_XY stretches the bitmap to whatever size updateLayout gives the view, so the
            // model's size sets the aspect on screen.
            scaleType = ImageView.ScaleType.FIT_XY
            alpha = imageModel.alpha
            // The filtered result is shown when loadBitmap produced one; otherwise the plain
            // source.
            setImageBitmap(filteredBitmap ?: sourceBitmap)
            Log.i("wk", "imageModel.width: ${imageModel.width}, imageModel.heigth: ${imageModel.height}")
        }

        FrameLayout.LayoutParams(imageModel.width.toInt(), imageModel.height.toInt()).apply {
            // Centring leaves a margin of half a button around the photo inside the larger frame.
            gravity = Gravity.CENTER
            addView(imageView, this)
        }
    }

    /**
     * Rebuilds the frame from the model: its size is the displayed photo plus one buttonSize,
     * placed around the centre x and y. Example: base 300x200, scale 1.5, button 40 and centre
     * (500, 400) give 490x340 at left 255 and top 230.
     */
    private fun updateLayout() {
        setRotationAngle(imageModel.rotation)
        setFlipped(imageModel.flipped)
        setStickerAlpha(imageModel.alpha)

        val newWidth = (baseWidth * imageModel.scaleY + buttonSize).toInt()
        val newHeight = (baseHeight * imageModel.scaleY + buttonSize).toInt()
        val left = (imageModel.x - newWidth / 2f).toInt()
        val top = (imageModel.y - newHeight / 2f).toInt()

        // Calling layout() moves the view at once. The margins below keep the same place on the
        // parent's next layout pass.
        layout(left, top, left + newWidth, top + newHeight)

        (layoutParams as FrameLayout.LayoutParams).apply {
            width = newWidth
            height = newHeight
            setMargins(left, top, 0, 0)
            layoutParams = this
        }

        imageView?.let {
            // The model's width and height are written back as the scaled, displayed size.
            imageModel.width = baseWidth * imageModel.scaleY
            imageModel.height = baseHeight * imageModel.scaleY
            it.layoutParams = it.layoutParams.apply {
                width = (baseWidth * imageModel.scaleY).toInt()
                height = (baseHeight * imageModel.scaleY).toInt()
            }
        }
    }

    fun setImageRotation(rotation: Float) {
        imageModel.rotation = rotation
        setRotationAngle(rotation)
    }

    private fun setRotationAngle(rotationAngle: Float) {
        // The rotation is reduced modulo 360, keeping its sign: 450 becomes 90 and -30 stays -30.
        setRotation(rotationAngle % 360)
    }

    internal fun setImageSize(size: Size) {
        imageModel.width = size.width.toFloat()
        imageModel.height = size.height.toFloat()
        baseWidth = imageModel.width
        baseHeight = imageModel.height
        // The scale is reset so that the given size is exactly the displayed size.
        imageModel.scaleY = 1f
        updateLayout()
    }

    private fun initSizeFromImage() {
        // A stored size counts only if both sides are at least 1 after truncation; otherwise the
        // photo is fitted to the container by its aspect ratio.
        if (imageModel.width.toInt() != 0 && imageModel.height.toInt() != 0) {
            baseWidth = imageModel.width
            baseHeight = imageModel.height
        } else {
            val originalWidth = imageModel.containerSize.width
            val originalHeight = imageModel.containerSize.height
            // The bitmap is read with !!, so a failed load throws here and initializeView logs it.
            val aspectRatio = sourceBitmap!!.width * 1f / sourceBitmap!!.height

            val fittedSize = GestureMath.fitSize(
                originalWidth,
                originalHeight,
                aspectRatio
            )

            baseWidth = fittedSize.width.toFloat()
            baseHeight = fittedSize.height.toFloat()
            imageModel.width = fittedSize.width.toFloat()
            imageModel.height = fittedSize.height.toFloat()
            // Example: if the container is 1080x1920 and fitSize returns 1080x720, ratioX is 1.0,
            // ratioY is 0.375, and the centre becomes (1080, 720).
            imageModel.ratioX = fittedSize.width * 1f / imageModel.containerSize.width
            imageModel.ratioY = fittedSize.height * 1f / imageModel.containerSize.height
            imageModel.x = imageModel.containerSize.width * imageModel.ratioX
            imageModel.y = imageModel.containerSize.height * imageModel.ratioY
        }
    }

    fun hasSourcePath(): Boolean {
        // fileName holds the chosen filter's id (see setFilter), so this really asks whether a
        // filter is set.
        return !imageModel.fileName.isBlank()
    }

    private fun hasBackgroundView(): Boolean {
        // Looks through the parent's children for the tag "backgroundView". A parent that is not a
        // ViewGroup would fail this cast.
        parent?.let {parent ->
            (parent as ViewGroup).children.forEach { child ->
                if (child.tag == "backgroundView") {
                    return true
                }
            }
        }
        return false
    }

    override fun moveBy(dx: Float, dy: Float) {
        // When the view is not editable the call is ignored. The buttons stay hidden until the
        // touch is released.
        if (isEditable()) {
            imageModel.x += dx
            imageModel.y += dy
            hideButtons()
            updateLayout()
            onRotationChanged(imageModel.rotation)
            eventListener?.onMoved(this)
        }
    }

    private suspend fun loadBitmap() {
        // In template mode the target size is the file's image size times scaleX. It is written
        // into the model, and the centre is placed again from the stored ratios. Otherwise the
        // container size is the target.
        val originalSize = if (forMakeTemplate) {
            ImageSizeUtil.getImageSize(File(imageModel.url)).run {
                Size(
                    (width * imageModel.scaleX).toInt(),
                    (height * imageModel.scaleX).toInt()
                )
            }.also { size ->
                imageModel.width = size.width.toFloat()
                imageModel.height = size.height.toFloat()
                imageModel.x = (imageModel.containerSize.width * imageModel.ratioX)
                imageModel.y = (imageModel.containerSize.height * imageModel.ratioY)
            }
        } else {
            imageModel.containerSize
        }

        sourceBitmap = ImageLoader.loadBitmapFromLocal(context, imageModel.url, originalSize)
        // The !! here throws if the loader returned null, which ends initialization.
        Log.i("wk", "sourceBitmapSize->(${sourceBitmap!!.width}, ${sourceBitmap!!.height})")

        // A non-blank fileName means a filter was chosen, so its bitmap is decoded and applied at
        // the stored opacity.
        // A filter still downloading is left out until setFilter brings it.
        if (hasSourcePath()) {
            // BitmapFactory.decodeFile returns null when it can't decode the file, and then no
            // filtered bitmap is made.
            filterBitmap = BitmapFactory.decodeFile(imageModel.getLocalFile(context).path)
            filteredBitmap = filterBitmap?.let { FilterUtil.applyFilter(sourceBitmap!!, context, it, imageModel.opacity) }
        }
    }

    override fun saveViewRect() {
        imageModel.viewRect = ViewUtil.getViewRect(this)
    }

    override fun onTouchReleased() {
        if (isEditable()) {
            showButtonsIfBackground()
        }
    }

    override fun onSelectedChanged(selected: Boolean) {
        // Edit, delete and the drag bars follow selection only when edge resizing is supported.
        // Deselecting makes the corner buttons INVISIBLE but the bars GONE.
        if (selected) {
            setBackgroundResource(R.drawable.sticker_border)
            scaleOrRotationButton.visibility = VISIBLE
            flipButton.visibility = VISIBLE
            if (supportDragBorderChangeSize) {
                editButton.visibility = VISIBLE
                deleteButton.visibility = VISIBLE
                setDragButtonVisible(true)
            }
        } else {
            background = null
            scaleOrRotationButton.visibility = INVISIBLE
            flipButton.visibility = INVISIBLE
            if (supportDragBorderChangeSize) {
                editButton.visibility = INVISIBLE
                deleteButton.visibility = INVISIBLE
                setDragButtonVisible(false)
            }
        }
    }

    override fun setEditable(editable: Boolean) {
        if (forMakeTemplate) {
            super.setEditable(editable)
            return
        }
        // Outside template mode, a view that is not interactive is never made editable.
        super.setEditable(if (imageModel.isInteractive) editable else false)
    }

    override fun setStickerAlpha(alpha: Float) {
        // updateLayout calls this each time, so the model, the frame and the inner photo keep one
        // alpha.
        super.setStickerAlpha(alpha)
        imageModel.alpha = alpha
        imageView?.alpha = alpha
    }

    private fun setupViews() {
        id = View.generateViewId()
        // The frame starts as the photo size plus one icon size. updateLayout later replaces this
        // using buttonSize.
        layoutParams = FrameLayout.LayoutParams(
            imageModel.width.toInt() + deleteDrawable.intrinsicWidth,
            imageModel.height.toInt() + deleteDrawable.intrinsicHeight
        )
        // FrameLayout skips onDraw by default; this lets the editing border be drawn.
        setWillNotDraw(false)
        deleteButton.background = deleteDrawable
        deleteButton.isFocusable = false
        deleteButton.isFocusableInTouchMode = false
        deleteButton.isClickable = false
        deleteButton.visibility = INVISIBLE
        // The delete button sits top-left, edit top-right, scale/rotate bottom-right and flip
        // bottom-left. Bottom-right and top-left are the pair getButtonCenterOnScreen measures.
        addView(deleteButton, FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
            gravity = Gravity.START or Gravity.TOP
        })

        editButton.background = editDrawable
        editButton.isFocusable = false
        editButton.isFocusableInTouchMode = false
        editButton.isClickable = false
        editButton.visibility = INVISIBLE
        addView(editButton, FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
            gravity = Gravity.END or Gravity.TOP
        })

        scaleOrRotationButton.background = scaleOrRotationDrawable
        scaleOrRotationButton.isFocusable = false
        scaleOrRotationButton.isFocusableInTouchMode = false
        scaleOrRotationButton.isClickable = false
        scaleOrRotationButton.visibility = INVISIBLE
        addView(scaleOrRotationButton, FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
            gravity = Gravity.END or Gravity.BOTTOM
        })

        flipButton.background = flipDrawable
        flipButton.isFocusable = false
        flipButton.isFocusableInTouchMode = false
        flipButton.isClickable = false
        flipButton.visibility = INVISIBLE
        addView(flipButton, FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
            gravity = Gravity.START or Gravity.BOTTOM
        })

        leftDragButton.background = verticalBarDrawable
        leftDragButton.isFocusable = false
        leftDragButton.isFocusableInTouchMode = false
        leftDragButton.isClickable = false
        leftDragButton.visibility = GONE
        addView(leftDragButton, FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        })

        topDragButton.background = horizontalBarDrawable
        topDragButton.isFocusable = false
        topDragButton.isFocusableInTouchMode = false
        topDragButton.isClickable = false
        topDragButton.visibility = GONE
        addView(topDragButton, FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        })

        rightDragButton.background = verticalBarDrawable
        rightDragButton.isFocusable = false
        rightDragButton.isFocusableInTouchMode = false
        rightDragButton.isClickable = false
        rightDragButton.visibility = GONE
        addView(rightDragButton, FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        })

        bottomDragButton.background = horizontalBarDrawable
        bottomDragButton.isFocusable = false
        bottomDragButton.isFocusableInTouchMode = false
        bottomDragButton.isClickable = false
        bottomDragButton.visibility = GONE
        addView(bottomDragButton, FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        })

        // Applying the stored flag again makes the new bars and the edit button match it.
        setIsSupportDragBorderChangeSize(supportDragBorderChangeSize)
    }

    private fun setDragButtonVisible(visible: Boolean) {
        val visibility = if (visible) {
            VISIBLE
        } else {
            GONE
        }
        leftDragButton.visibility = visibility
        topDragButton.visibility = visibility
        rightDragButton.visibility = visibility
        bottomDragButton.visibility = visibility
    }

    fun attachTo(parentCanvas: ViewGroup, imageModel: ImageElement, updateLayout: Boolean = false) {
        // If already a child, the view takes a Gson copy of the given model so the caller's object
        // isn't shared. With updateLayout true the size is reset at scale 1, then the view is laid
        // out again.
        if (parentCanvas.indexOfChild(this) != -1) {
            this.imageModel = Gson().fromJson(Gson().toJson(imageModel), ImageElement::class.java)
            if (updateLayout) {
                setImageSize(Size(imageModel.width.toInt(), imageModel.height.toInt()))
            }
            updateLayout()
            return
        }

        // The index comes from the current model's zIndex. The recursive call then finds the view
        // attached and takes the branch above.
        parentCanvas.addView(this, this.imageModel.zIndex)
        attachTo(parentCanvas, imageModel, updateLayout)
    }

    /***
     * Image View ready for photo frame use.
     */
    fun markAsPhotoFrame() {
        // A photo frame is not interactive, so it ignores touches unless in template mode.
        isPhotoFrame = true
        imageModel.type = "photoFrame"
        imageModel.isInteractive = false
    }

    /**
     * Clear current filter.
     * 清除滤镜引用。
     */
    fun resetFilter() {
        // A blank fileName makes hasSourcePath false, so a later loadBitmap applies no filter.
        imageModel.fileName = ""
        imageModel.opacity = 1f

        filterBitmap = null
    }

    fun markAsImage() {
        isPhotoFrame = false
        imageModel.type = "image"
        // Marking as an image turns interaction back on but does not itself make the view
        // editable.
        imageModel.isInteractive = true
    }

    fun setForMakeTemplate(forMakeTemplate: Boolean) {
        this.forMakeTemplate = forMakeTemplate
    }

    fun setIsInteractive(isInteractive: Boolean) {
        imageModel.isInteractive = isInteractive
        // Turning interaction on does not restore editing; only turning it off forces it.
        if (!isInteractive) {
            setEditable(false)
        }
    }

    private fun setButtonsVisibility(visibility: Int) {
        // Only the corner buttons are switched here; the drag bars are handled by
        // setDragButtonVisible.
        if (supportDragBorderChangeSize) {
            editButton.visibility = visibility
            deleteButton.visibility = visibility
        }
        scaleOrRotationButton.visibility = visibility
        flipButton.visibility = visibility
    }

    fun setIsSupportDragBorderChangeSize(isSupport: Boolean) {
        supportDragBorderChangeSize = isSupport
        // The bars and the edit button are shown at once, whatever the selection; the delete
        // button is left as it is.
        setDragButtonVisible(supportDragBorderChangeSize)
        editButton.visibility = if (supportDragBorderChangeSize) {
            VISIBLE
        } else {
            INVISIBLE
        }
        requestLayout()
    }

    /**
     * A new filter is always applied at intensity 1, which becomes the stored opacity.
     */
    fun setFilter(filter: Filter) {
        // The filter id goes into fileName, which is the field hasSourcePath and loadBitmap look
        // at.
        imageModel.fileName = filter.id
        imageModel.opacity = 1f

        imageModel.extension = filter.resImg
        imageModel.filter = filter.getFilterFile(context).path

        // If the photo is not loaded yet, nothing is drawn now; loadBitmap applies the filter from
        // the model later.
        sourceBitmap?.let { bitmap ->
            filterBitmap = BitmapFactory.decodeFile(imageModel.filter)
            filterBitmap?.let {
                filteredBitmap = FilterUtil.applyFilter(bitmap, context, it, 1f)
                filteredBitmap?.density = bitmap.density
                imageView?.setImageBitmap(filteredBitmap)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The border appears only while editable. It depends on setWillNotDraw(false) from
        // setupViews.
        if (isEditable()) {
            drawBorder(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Setup runs on the first attach only. The CanvasView parent and the listener are told on
        // every attach.
        if (!initialized) {
            initializeView()
            initialized = true
        }
        (parent as? CanvasView)?.notifyChanged()
        eventListener?.onAttached(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (parent as? CanvasView)?.notifyChanged()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch pass on to views behind this one.
        if (!imageModel.isInteractive && !forMakeTemplate) {
            return false
        }

        // The pinch detector is fed only events with more than one finger down.
        if (event.pointerCount > 1) {
            scaleGestureDetector.onTouchEvent(event)
        }

        if (!scaling) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    moved = false
                    eventListener?.onTouchDown(this)
                    touchDownTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_MOVE -> {
                    // Once the move fails the tap test, moved stays true until the gesture ends.
                    if (!GestureMath.isTap(lastRawX, lastRawY, event.rawX, event.rawY, touchDownTime)) {
                        moved = true
                    }
                    val dx = event.rawX - lastRawX
                    val dy = event.rawY - lastRawY

                    // An editable view moves itself; otherwise the deltas go to the listener,
                    // which may move something else.
                    if (isEditable()) {
                        moveBy(dx, dy)
                    } else {
                        eventListener?.onDrag(this, dx, dy)
                    }

                    lastRawX = event.rawX
                    lastRawY = event.rawY
                }
            }
        }

        // Only an exact ACTION_UP ends the gesture here. After a pinch it just clears scaling,
        // since onScaleEnd already reported onTouchUp.
        if (event.action == MotionEvent.ACTION_UP) {
            if (scaling) {
                scaling = false
            } else {
                if (moved) {
                    if (isEditable()) {
                        onTouchReleased()
                    } else {
                        eventListener?.onDragEnd(this)
                    }
                    eventListener?.onTouchUp(this)
                } else {
                    eventListener?.onClick(this)
                }
                moved = false
            }
        }

        return true
    }

    /**
     * A no-op hook called after moves, scales and rotations.
     */
    fun onRotationChanged(rotation: Float) = Unit

    internal fun setPosition(x: Float, y: Float) {
        imageModel.x = x
        imageModel.y = y
        // The centre is set directly, so the frame moves at once through updateLayout.
        updateLayout()
    }


    /**
     * Makes the buttons VISIBLE, and only when a sibling tagged "backgroundView" exists.
     */
    private fun showButtonsIfBackground() { if (hasBackgroundView()) setButtonsVisibility(VISIBLE) }

    /**
     * 按当前强度重新应用滤镜并刷新 imageView
     */
    internal fun refreshFilteredImage() {
        // Applies the filter again at the stored opacity. The result is shown but not saved into
        // filteredBitmap.
        sourceBitmap?.let { bitmap ->
            filterBitmap?.let { filterBitmap ->
                val filtered = FilterUtil.applyFilter(bitmap, context, filterBitmap, imageModel.opacity)
                filtered.density = bitmap.density
                imageView?.setImageBitmap(filtered)
            }
        }
    }

    /**
     * Apply filter with intensity 0 and show it in the imageView.
     */
    fun refreshPreviewWithoutIntensity() {
        // Shows the filter at intensity 0 and leaves the stored opacity as it is, so
        // refreshFilteredImage can bring the intensity back.
        sourceBitmap?.let { bitmap ->
            filterBitmap?.let { filter ->
                val filtered = FilterUtil.applyFilter(bitmap, context, filter, 0f)
                filtered.density = bitmap.density
                imageView?.setImageBitmap(filtered)
            }
        }
    }

    /***
     * Image view scale listener.
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * Each pinch step multiplies the scale, which is then clamped to 0.2 to 5. Example: 4.5
         * times 1.2 is 5.4, which becomes 5.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!isEditable()) { return false }

            // Setting scaling keeps onTouchEvent from also treating the fingers as a drag.
            scaling = true
            imageModel.scaleY = imageModel.scaleY * detector.scaleFactor
            imageModel.scaleY = max(0.2f, min(imageModel.scaleY, 5f))
            hideButtons()
            updateLayout()
            onRotationChanged(imageModel.rotation)
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // onTouchDown is sent even when the view is not editable, but onScaleEnd sends
            // onTouchUp only for editable views.
            eventListener?.onTouchDown(this@PuzzleImageView)
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            // Buttons come back only while editable and only when a sibling tagged backgroundView
            // exists.
            if (!isEditable()) { return }

            showButtonsIfBackground()
            eventListener?.onTouchUp(this@PuzzleImageView)
        }
    }

}
