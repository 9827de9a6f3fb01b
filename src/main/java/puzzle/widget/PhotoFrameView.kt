/*
 * Shows a photo inside a frame widget placed on a canvas. A tap toggles editing, and while editing
 * the user can pan, pinch-zoom and rotate the photo through a private matrix. In onTouchEvent, a
 * non-editable view forwards drags to the BackgroundListener. An editable view changes the matrix
 * through translateBy and scaleByPinch, and applyMatrix hands it to the ImageView and copies the
 * state into the model with saveState. On release, clampScale and clampTranslation compute a
 * corrected matrix and MatrixAnimator eases toward it. setImagePath loads the source bitmap in a
 * main-dispatcher coroutine, setFilter and setFilterIntensity blend a filter bitmap into it, and
 * reloadSource decides whether a newly set drawable is refitted.
 */
package puzzle.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import app.attrs.AttrIdTable
import app.canvas.PhotoFrameModel
import app.helper.ImageLoader
import app.helper.ImageSizeUtil

import com.kuxin.puzzle.R

import model.Filter

import canvas.CanvasView
import canvas.EditableView

import app.widget.WidgetData

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.util.FilterUtil
import app.util.ColorUtil
import app.util.DensityUtil
import app.util.ViewUtil

import kotlin.coroutines.CoroutineContext

import java.io.File

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.sqrt

/**
 * The constructor takes the PhotoFrameModel, which is the shape the suppressed ViewConstructor
 * lint check flags; attributes and initial rotation are applied by the init block at the end of
 * the class.
 */
@SuppressLint("ViewConstructor")
open class PhotoFrameView(
    context: Context,
    private val model: PhotoFrameModel,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr),
    EditableView, CoroutineScope {

    /**
     * Gesture flags set on an editable pointer down: dragging for one pointer, scaling for two.
     * ACTION_MOVE changes the matrix only while one is set, and pointer-up or release clears both.
     */
    var scaling = false
    var dragging = false
    var matrixChanged = false

    /**
     * Last angle passed to rotate; saveState stores it in the model's bottomMargin.
     */
    private var rotation = 0f

    private var listener: BackgroundListener? = null
    /**
     * Flipped by a tap in onTouchEvent or set by setEditable and setEditableState; it decides
     * whether touches transform the image or go to the listener, and whether onDraw adds the
     * border.
     */
    private var editable = false
    /**
     * While true, as after setImagePath, setImageDrawable refits the image with fitToView; the
     * filter, reset and show methods clear it so switching bitmaps keeps the user's pan and zoom.
     */
    private var reloadSource = true
    /**
     * Set once a move drifts at least touchSlop from the down point in raw coordinates; a release
     * without it counts as a tap, and every release clears it.
     */
    private var moved = false

    // 缩放图片相关属性
    private var maxScale = 10f // 最大缩放量
    /**
     * Milliseconds; the init block reads attributes before init passes this to the animator, so an
     * attribute value takes effect.
     */
    private var animDuration = 300
    private var clampScale = true // 是否限制缩放
    private var clampTranslate = true // 是否限制移动
    private var animateOnRelease = true
    /**
     * 0 scales about the image centre, 1 about the finger centroid recorded at pointer down; any
     * other value leaves scaleCenterPoint at its previous position.
     */
    private var scaleCenterMode = 1

    /**
     * Set by fitToView as the smallest scales that cover the view: fitHeightScale for the upright
     * image, fitWidthScale for a quarter-turned one with width and height swapped. clampScale
     * picks between them with getQuadrant.
     */
    private var fitWidthScale = 1f
    private var fitHeightScale = 1f
    /**
     * Total scale of the drawable, tracked beside the matrix by multiplying in each factor applied
     * through postScale.
     */
    private var currentScale = 1f

    // 矩阵类
    private var matrix = Matrix() // 保存图片的变换矩阵

    /**
     * Drives the animated return to the clamped matrix after rotate or a release.
     */
    private val matrixAnimator = MatrixAnimator()

    // 动画起止时的矩阵值
    private val startMatrixValues = FloatArray(9)
    private val endMatrixValues = FloatArray(9)

    /**
     * Refreshed by updateImageRect; clampTranslation, getScaleCenter and saveState read it, so it
     * is current only after updateImageRect or applyMatrix.
     */
    private var imageRect =
        RectF() // 图像经过变换后的位置信息，表示矩形。

    /**
     * Updated after each translateBy so every move adds only the offset since the previous event.
     */
    private var downCenter =
        PointF() // 手指的中心点，用于计算拖动的偏移量

    /**
     * 源图资源
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * The source with the filter blended in at the current intensity; showFilteredImage displays
     * it.
     */
    private var filteredBitmap: Bitmap? = null
    /**
     * Decoded from the file path in model.tag and kept so setFilterIntensity can reapply the same
     * filter.
     */
    private var filterBitmap: Bitmap? = null

    // 判断是否发生移动的最小距离
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Parent of coroutines started by launch; coroutineContext pairs it with Dispatchers.Main.
     */
    private val job: Job = Job()

    override fun getInteractiveState(): Boolean = super.getInteractiveState()

    /**
     * Serialising the model to JSON and back yields a separate PhotoFrameModel, so later changes
     * to this view's model do not reach the returned data.
     */
    override fun getWidgetData(): WidgetData = Gson().fromJson(Gson().toJson(model), PhotoFrameModel::class.java)

    val widgetModel: PhotoFrameModel
        get() = model

    /**
     * 是否可以编辑的标志位
     */
    val isEditing: Boolean
        get() = editable

    open val isEditable: Boolean
        get() = editable


    /**
     * Initialize this view
     */
    fun init() {
        // With the MATRIX scale type, ImageView draws the drawable through imageMatrix, which
        // applyMatrix sets.
        scaleType = ImageView.ScaleType.MATRIX

        val rotationAngle = model.rotation
        // The duration is copied into the animator only here; a later change to animDuration does
        // not reach it.
        matrixAnimator.setDuration(animDuration.toLong())

        // Restores the saved angle as the view's own rotation, apart from the matrix rotation done
        // by rotate.
        setRotationAngle(rotationAngle)
    }

    /**
     * Read in the attributes set by the parent layout that define the scale animation behaviour
     */
    fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            // The indexes read below are positions in AttrIdTable.ZoomableImageView, and each
            // default matches the field initialiser.
            val a: TypedArray = context
                .obtainStyledAttributes(attrs, AttrIdTable.ZoomableImageView)
            maxScale = a.getFloat(0, 10f)
            animDuration = a.getInteger(6, 300)
            clampScale = a.getBoolean(4, true)
            clampTranslate = a.getBoolean(5, true)
            animateOnRelease = a.getBoolean(2, true)
            scaleCenterMode = a.getInt(7, 1)
            a?.recycle()
        }
    }

    /**
     * 用变换矩阵计算图片当前所在的区域
     */
    fun updateImageRect() {
        // Maps the drawable bounds through matrix rather than imageMatrix, so the rect reflects
        // changes not yet applied; with no drawable, the previous rect stays.
        if (drawable != null) {
            imageRect.set(drawable.bounds)
            matrix.mapRect(imageRect, imageRect)
        }
    }

    /**
     * Drops the filter from the model and memory, which makes hasFilter false, and shows the
     * unfiltered source without refitting.
     */
    fun reset() {
        reloadSource = false
        model.fullUri = ""
        model.thumbUri = ""
        model.setFrameScale(1f)
        filterBitmap = null
        filteredBitmap = null
        setImageBitmap(sourceBitmap)
    }

    /**
     * The matrix turns by degrees relative to its current rotation about the image centre, is
     * clamped, and animates from the old values to the new ones. A call during a running animation
     * only stores the angle.
     */
    fun rotate(degrees: Float) {
        rotation = degrees
        if (matrixAnimator.isRunning) return

        matrix.getValues(startMatrixValues)

        matrix.postRotate(degrees, imageRect.centerX(), imageRect.centerY())
        clampScale()

        clampTranslation()

        matrix.getValues(endMatrixValues)

        matrixAnimator.animateMatrix(startMatrixValues, endMatrixValues)
        matrixAnimator.cancel()
        matrixAnimator.start()
    }

    fun setRotationAngle(angle: Float) {
        setRotation(angle % 360)
    }

    /**
     * Maps the unit x vector through matrix (vectors ignore translation) and takes atan2, giving
     * degrees from -180 to 180. For example, after postRotate(90) the vector points along +y and
     * the result is 90.
     */
    private fun getCurrentRotateDegree(): Float {
        tmpVector[0] = 1f
        tmpVector[1] = 0f
        matrix.mapVectors(tmpVector)
        val radians = atan2(tmpVector[1].toDouble(), tmpVector[0].toDouble())
        return Math.toDegrees(radians).toFloat()
    }

    /**
     * Border stroke that onDraw draws over the image while editable.
     */
    private val borderPaint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = ColorUtil.getColor(context, R.color.viewBorder)
            style = Paint.Style.STROKE
            strokeWidth = DensityUtil.dp(6f)
        }
    }

    /**
     * Adds anti-aliasing and bitmap filtering to every draw, which smooths the bitmap when the
     * matrix scales or rotates it.
     */
    private val drawFilter = PaintFlagsDrawFilter(
        0,
        (Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    )

    /**
     * Margins come from the model once layout params exist; a CanvasView parent is then told its
     * children changed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        centerInParent()

        (parent as? CanvasView)?.let {
            it.notifyChanged()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling a running animation fires its end listener, so the final matrix is applied
        // and saved into the model before detaching.
        matrixAnimator.cancel()
        (parent as? CanvasView)?.let {
            it.notifyChanged()
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawFilter = drawFilter

        super.onDraw(canvas)

        // Drawn after super.onDraw so the border lies on top of the image.
        if (isEditable) {
            canvas.drawRect(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                borderPaint
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Raw screen coordinates do not shift when the view itself is moved, so tap detection and
        // listener drags use them; the centroid uses view-local coordinates for matrix work.
        val x          = event.rawX
        val y          = event.rawY
        val touchCenter = computeCentroid(event)
        when (event.actionMasked) {
            // A second finger landing re-runs this branch with pointerCount 2, switching from
            // dragging to scaling; with three or more pointers neither flag is set and moves
            // change nothing.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_1_DOWN -> {
                downPoint.set(x, y)
                if (!isEditable) {
                    lastPoint.set(x, y)
                    listener?.onTouchDown(this@PhotoFrameView)
                } else {
                    downCenter.set(touchCenter)
                    matrixChanged = false
                    //取消动画
                    matrixAnimator.cancel()
                    scaling = false
                    dragging = false

                    if (event.pointerCount == 1) {
                        dragging = true
                    } else if (event.pointerCount == 2) {
                        scaling = true
                        // Baseline spacing that scaleByPinch compares against on the first move.
                        startPoint1.set(event.getX(0), event.getY(0))
                        startPoint2.set(event.getX(1), event.getY(1))
                        startVector.set(
                            event.getX(1) - event.getX(0),
                            event.getY(1) - event.getY(0)
                        )
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (abs(x - downPoint.x) >= touchSlop || abs(y - downPoint.y) >= touchSlop)
                    moved = true
                if (isEditable) {
                    if (dragging) translateBy(touchCenter)
                    if (scaling) scaleByPinch(event)
                    // Matrix equality compares the nine values, so this flags any change not yet
                    // pushed to the ImageView.
                    if (imageMatrix != matrix) matrixChanged = true
                    if (dragging || scaling) applyMatrix()
                } else {
                    val deltaX = x - lastPoint.x
                    val deltaY = y - lastPoint.y
                    listener?.onDrag(this@PhotoFrameView, deltaX, deltaY)
                    lastPoint.set(x, y)
                }
            }

            // Lifting one of several fingers stops both gestures; the remaining finger does
            // nothing until a new down.
            MotionEvent.ACTION_POINTER_UP -> {
                scaling = false
                dragging = false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isEditing) {
                    // When both clamp flags are false, the matrix stays where the gesture left it.
                    if (clampScale || clampTranslate) {
                        // Retrieve the current state (a) of the matrix
                        matrix.getValues(startMatrixValues)

                        // Apply transforms to the matrix
                        if (clampScale) clampScale()
                        if (clampTranslate) clampTranslation()

                        // Retrieve the end (b) state of the matrix
                        matrix.getValues(endMatrixValues)

                        // Animate from (a) to (b)
                        if (animateOnRelease) {
                            matrixAnimator.animateMatrix(
                                startMatrixValues,
                                endMatrixValues
                            )
                            matrixAnimator.cancel()
                            matrixAnimator.start()
                        } else {
                            applyMatrix()
                        }
                    }
                    scaling = false
                    dragging = false
                } else {
                    // Drag-end and touch-up reach the listener only when the press actually moved.
                    if (moved) {
                        listener?.onDragEnd(this@PhotoFrameView)
                        listener?.onTouchUp(this@PhotoFrameView)
                    }
                }

                // Handle clicks; a cancel is never one.
                if (!moved && event.action == MotionEvent.ACTION_UP) {
                    // Flips editing and redraws so the border appears or disappears; onClick
                    // reaches the listener in both directions.
                    editable = !editable
                    invalidate()
                    if (editable) {
                        listener?.onClick(this@PhotoFrameView)
                    } else {
                        listener?.onClick(this@PhotoFrameView)
                    }
                }

                moved = false
            }
        }
        // Returning true keeps the rest of the gesture coming to this view whatever ImageView's
        // handler returns.
        super.onTouchEvent(event)
        return true
    }

    fun centerInParent() {
        // Model x and y are the frame centre, so subtracting half the size gives the top-left
        // margin; x 300 and width 200 give leftMargin 200. The parent must supply
        // MarginLayoutParams.
        val leftMargin = (model.x - (model.width / 2)).toInt()
        val topMargin = (model.y - (model.height / 2)).toInt()
        (layoutParams as ViewGroup.MarginLayoutParams).setMargins(leftMargin, topMargin, 0, 0)
    }

    override fun setListener(listener: BackgroundListener) {
        this.listener = listener
    }

    // 将当前视图的信息保存到模型中
    override fun saveViewRect() {
        model.viewRect = ViewUtil.getViewRect(this)
    }

    /**
     * Returns the shared scaleCenterPoint, so each call overwrites the point the previous call
     * returned.
     */
    private fun getScaleCenter(): PointF {
        when (scaleCenterMode) {
            0 -> scaleCenterPoint[imageRect.centerX()] = imageRect.centerY()
            1 -> scaleCenterPoint[downCenter.x] = downCenter.y
        }
        return scaleCenterPoint
    }

    fun applyMatrix() {
        // The rect is refreshed first so saveState stores the new position and scale.
        updateImageRect()

        saveState()
        imageMatrix = matrix
    }

    /**
     * Coroutines started by launch run on the main dispatcher as children of job.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    /**
     * Raises currentScale to the fit scale for the current quarter turn, or lowers it to maxScale,
     * about getScaleCenter. With quadrant 0, fitHeightScale 2 and currentScale 1.5, the factor
     * 1.333 brings currentScale to 2; otherwise the else branch applies factor 1 unless above
     * maxScale.
     */
    fun clampScale() {
        val scaleCenter = getScaleCenter()
        when {
            (getQuadrant() == 0 && currentScale < fitHeightScale) -> {
                val scale = fitHeightScale / currentScale
                matrix.postScale(scale, scale, scaleCenter.x, scaleCenter.y)
                currentScale *= scale
            }

            (getQuadrant() == 1 && currentScale < fitWidthScale) -> {
                val scale = fitWidthScale / currentScale
                matrix.postScale(scale, scale, scaleCenter.x, scaleCenter.y)
                currentScale *= scale
            }

            else -> {
                val scale = if (currentScale > maxScale) maxScale / currentScale else 1f
                matrix.postScale(scale, scale, scaleCenter.x, scaleCenter.y)
                currentScale *= scale
            }
        }
    }

    /**
     * An axis larger than the view is shifted so no gap shows at either edge; one no larger is
     * centred. With width 500, a rect 100..700 gives xTrans -100, and a rect 300..400 gives 250 -
     * 350 = -100.
     */
    fun clampTranslation() {
        updateImageRect()

        val xTrans: Float = if (imageRect.width() > width)
            if (imageRect.left > 0) -imageRect.left else if (imageRect.right < width) width - imageRect.right else 0f
        else
            width / 2f - imageRect.centerX()

        val yTrans: Float = if (imageRect.height() > height)
            if (imageRect.top > 0) -imageRect.top else if (imageRect.bottom < height) height - imageRect.bottom else 0f
        else
            height / 2f - imageRect.centerY()

        matrix.postTranslate(xTrans, yTrans)
    }

    /**
     * @param point 当前手指的中心点
     */
    fun translateBy(point: PointF) {
        // The offset is the centroid's change since the last event; the current centroid becomes
        // the new reference.
        matrix.postTranslate(point.x - downCenter.x, point.y - downCenter.y)
        downCenter.set(point)
    }

    fun scaleByPinch(e: MotionEvent) {
        val scaleCenter = getScaleCenter()
        point1.set(e.getX(0), e.getY(0))
        point2.set(e.getX(1), e.getY(1))
        // The ratio is against the previous event's spacing, and the current points become the
        // baseline, so factors compound: spacings 100, 120 and 150 give 1.2 then 1.25, a total of
        // 1.5.
        val scale = distance(point1, point2) / distance(startPoint1, startPoint2)
        currentScale *= scale
        matrix.postScale(scale, scale, scaleCenter.x, scaleCenter.y)
        startPoint1.set(point1)
        startPoint2.set(point2)
    }

    override fun setEditable(editable: Boolean) {
        this.editable = editable
        invalidate()
    }

    /**
     * Changes the flag without invalidate, so the border only changes at a later redraw.
     */
    fun setEditableState(editable: Boolean) {
        this.editable = editable
    }

    fun setFilter(filter: Filter) {
        // Cleared first so showing the filtered bitmap keeps the current matrix instead of
        // refitting.
        reloadSource = false
        // Update model
        model.fullUri = filter.id
        model.thumbUri = filter.resImg
        model.tag = filter.getFilterFile(context).path
        // A new filter starts at full intensity, as it is shown.
        model.setFrameScale(1f)
        // The model is updated even without a source bitmap, so a later setImagePath can apply the
        // filter through hasFilter.
        if (sourceBitmap == null) return

        filterBitmap = BitmapFactory.decodeFile(model.tag)
        filteredBitmap =
            FilterUtil.applyFilter(sourceBitmap!!, context, filterBitmap!!, 1f)
        filteredBitmap!!.density = sourceBitmap!!.density
        setImageBitmap(filteredBitmap)
    }

    /**
     * 设置滤镜程度
     */
    fun setFilterIntensity(intensity: Float) {
        reloadSource = false
        model.setFrameScale(intensity)
        // The intensity is stored even when nothing can be redrawn; each call blends from the
        // unfiltered source, so repeated calls do not stack.
        if (sourceBitmap == null || filterBitmap == null) return

        filteredBitmap = FilterUtil
            .applyFilter(sourceBitmap!!, context, filterBitmap!!, intensity)
        filteredBitmap!!.density = sourceBitmap!!.density
        setImageBitmap(filteredBitmap)
    }


    /**
     * 显示加了滤镜的图片
     */
    fun showFilteredImage() {
        // The two show methods switch between filtered and source bitmaps without refitting; an
        // absent bitmap leaves the display as it is.
        reloadSource = false


        if (filteredBitmap != null) setImageBitmap(filteredBitmap)
    }

    fun showSourceImage() {
        reloadSource = false
        if (sourceBitmap != null) setImageBitmap(sourceBitmap)
    }

    /**
     * setImageBitmap goes through this method, so any bitmap shown while reloadSource is true is
     * refitted with fitToView, and a null drawable never is.
     */
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (drawable == null) return
        if (reloadSource) {
            fitToView()
        }
    }

    /**
     * 加载本地图片，加载完成后设置到此ImageView
     */
    fun setImagePath(imgPath: String) {
        // Set before launch so the bitmap shown when the coroutine finishes is fitted to the view.
        reloadSource = true
        model.photoUri = imgPath

        launch {
            Log.i("wk", "overrideSize:(${model.size.width}, ${model.size.height})")
            val localSize = ImageSizeUtil.getImageSize(File(imgPath))

            // 分析控件的尺寸与本地图片的尺寸，若太小则按原图大小加载
            if (localSize.width < model.size.width || localSize.height < model.size.height) {
                model.size = Size(Int.MIN_VALUE, Int.MIN_VALUE) // 原始尺寸
            }

            // 加载原图
            sourceBitmap =
                ImageLoader.loadBitmapFromLocal(context, imgPath, model.size)
            Log.i(
                "wk",
                "sourceBitmapSize: (${sourceBitmap?.width}, ${sourceBitmap?.height})"
            )

            // 设置图片
            if (hasFilter()) {
                // A filter already recorded in the model, for example by setFilter before a source
                // existed, is applied here at intensity 1.
                filterBitmap = BitmapFactory.decodeFile(model.tag)
                filteredBitmap = FilterUtil.applyFilter(
                    sourceBitmap!!,
                    context,
                    filterBitmap!!,
                    1f
                )
                filteredBitmap!!.density = sourceBitmap!!.density
                setImageBitmap(filteredBitmap)
            } else {
                setImageBitmap(sourceBitmap)
            }
        }
    }

    override fun setInteractiveState(state: Boolean) {
        super.setInteractiveState(state)
    }

    /**
     * Saves the current transform state into the model
     */
    fun saveState() {
        // Left and top hold the image rect's corner, rightMargin the scale and bottomMargin the
        // last rotate angle.
        model.apply {
            leftMargin = imageRect.left
            topMargin = imageRect.top
            rightMargin = currentScale
            bottomMargin = rotation
        }
    }

    fun distance(a: PointF, b: PointF): Float {
        val x = b.x - a.x
        val y = b.y - a.y
        // Euclidean distance; (0,0) to (3,4) gives 5.
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    fun toggleFlip() {
        // Mirrors the whole view through its Y-axis rotation: 0 becomes 180 and any other value
        // returns to 0; the matrix and model are untouched.
        rotationY = if (rotationY.toInt() == 0) 180f else 0f
    }

    /**
     * Computes the center of all pointers of a multi-pointer gesture.
     */
    fun computeCentroid(e: MotionEvent): PointF {
        // Averages view-local positions of every pointer into the shared centroid; fingers at
        // (100,200) and (300,400) give (200,300). The returned point is reused by each call.
        centroid.set(0f, 0f)
        val pointerCount = e.pointerCount
        for (i in 0 until pointerCount) {
            centroid.x += e.getX(i)
            centroid.y += e.getY(i)
        }
        centroid.x /= pointerCount.toFloat()
        centroid.y /= pointerCount.toFloat()
        return centroid
    }

    // Animates the image matrix from a start state to an end state
    inner class MatrixAnimator :
        ValueAnimator(), ValueAnimator.AnimatorUpdateListener {
        /**
         * Held by reference from animateMatrix; while either is null, updates do nothing.
         */
        var startValues: FloatArray? = null
        var endValues: FloatArray? = null
        val tempValues = FloatArray(9) // 临时值来保存中间的变换矩阵信息

        init {
            // The animated value runs from 0 to 1 and weights the interpolation.
            setFloatValues(0f, 1f)
            addUpdateListener(this)
        }

        /**
         * The arrays are kept by reference, so the shared start and end arrays must not be
         * overwritten while an animation runs. Each call replaces the end listener.
         */
        fun animateMatrix(startValues: FloatArray, endValues: FloatArray) {
            this.startValues = startValues
            this.endValues = endValues
            // removeAllListeners drops only start and end listeners; the update listener added in
            // init stays.
            removeAllListeners()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    matrix.setValues(endValues) // 动画结束时设置最终的矩阵
                    applyMatrix()
                }
            })
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            if (startValues == null || endValues == null) return

            // Interpolate between the array values and apply back to the matrix
            for (i in 0..8) {
                // Each of the nine values moves linearly: start 1, end 2 and fraction 0.25 give
                // 1.25.
                tempValues[i] =
                    startValues!![i] + (endValues!![i] - startValues!![i]) * (animation.animatedValue as Float)
            }

            matrix.setValues(tempValues)
            applyMatrix()
        }
    }


    val filterIntensity: Float
        get() = model.getFrameScale()

    fun getQuadrant(): Int {
        val degree = abs(getCurrentRotateDegree())
        // Returns 1 when the matrix is turned between 45 and 135 degrees either way, so the image
        // lies sideways; -90 gives 1 and 170 gives 0.
        return if (degree > 45f && degree <= 135f) 1 else 0
    }

    fun fitToView() {
        matrix.reset()
        updateImageRect()
        // The larger ratio covers the view; a 500x500 view and a 1000x2000 image give max(0.5,
        // 0.25) = 0.5, a 500x1000 result.
        fitHeightScale = max(width / imageRect.width(), height / imageRect.height())
        fitWidthScale = max(height / imageRect.width(), width / imageRect.height())
        currentScale = 1.0f * fitHeightScale
        matrix.postScale(currentScale, currentScale, imageRect.centerX(), imageRect.centerY())
        updateImageRect()
        // Centres using the view's own size from its edges, then applies and saves the result.
        val offsetX = (right - left) / 2.0f - imageRect.centerX()
        val offsetY = (bottom - top) / 2.0f - imageRect.centerY()
        matrix.postTranslate(offsetX, offsetY)
        applyMatrix()
    }

    fun hasFilter(): Boolean {
        // A blank fullUri, as left by reset, means no filter.
        return !model.fullUri.isBlank()
    }

    // 临时变量
    private val tmpVector = floatArrayOf(1f, 0f)

    /**
     * Scratch points reused on every touch event to avoid allocations.
     */
    private val centroid = PointF()
    private val startPoint1 = PointF()
    private val startPoint2 = PointF()
    private val point1 = PointF()
    private val point2 = PointF()
    private val startVector = PointF()
    private val scaleCenterPoint =
        PointF() // 缩放时使用的中心点

    // 临时值
    private val downPoint =
        PointF() // 手指按下时的位置，用于判断是否发生了移动
    private val lastPoint = PointF() // 非编辑状态下上一次触摸的位置

    /**
     * Kotlin runs initialisers and init blocks in declaration order, so this block runs after
     * every property above is set.
     */
    init {
        readAttributes(attrs)
        init()
    }
}
