/*
 * Paints a canvas background as a solid colour with one image layer on top, and keeps a
 * BackgroundElement model in step with what is shown. The model's isVisible flag chooses the
 * layer: true shows a repeating texture set as the ImageView's background, and false shows a plain
 * bitmap as the ImageView's image. Each setter or bind call writes the model fields first and then
 * starts a coroutine that loads the bitmap from filePath. init runs on the first attach and
 * replays the model the same way. Raw touches become tap or drag callbacks on the listener.
 */
package puzzle.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import app.canvas.AspectRatio
import app.canvas.BackgroundElement
import app.helper.ImageLoader
import com.google.gson.Gson
import canvas.CanvasView
import canvas.EditableView
import app.helper.ImageSizeUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import model.BackgroundItem
import app.widget.WidgetData
import app.util.ErrorLogger
import app.util.ViewUtil
import kotlin.coroutines.CoroutineContext

class BackgroundView(
    context: Context,
    private val backgroundModel: BackgroundElement,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), CoroutineScope, EditableView {

    /**
     * This is the only child. Its image holds a local picture and its background holds a tiled
     * texture, both drawn above the colour set on this FrameLayout itself.
     */
    private val imageView = ImageView(context)

    /**
     * Keeps init to the first attach, so reattaching never adds imageView a second time.
     */
    private var initialized = false
    private var listener: BackgroundListener? = null
    /**
     * Raw screen position of the previous drag step, used to compute the delta for each move.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Raw position of ACTION_DOWN, the anchor for the touch-slop test.
     */
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    private val touchSlop by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Every launch resumes on the main thread, so the ImageView calls that follow each load run on
     * the UI thread. job is the parent of every load.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var job = Job()

    // Deep copy of the model through a JSON round trip
    override fun getWidgetData(): WidgetData {
            // The copy shares no references with the live model, so later edits to this view do
            // not change it.
            val json = Gson().toJson(backgroundModel)
            return Gson().fromJson(
                json,
                BackgroundElement::class.java
            )
    }

    override fun getInteractiveState(): Boolean = backgroundModel.isInteractive

    override fun setInteractiveState(value: Boolean) {
        backgroundModel.isInteractive = value
    }

    override fun setListener(listener: BackgroundListener) {
        this.listener = listener
    }

    override fun saveViewRect() {
        backgroundModel.viewRect = ViewUtil.getViewRect(this@BackgroundView)
    }

    fun hasAspectRatio(): Boolean {
        return backgroundModel.aspectRatio != null
    }

    fun reset() {
        // Clears every image source and returns to white. setColor writes the colour into the
        // model again and applies it.
        backgroundModel.cachePath = ""
        backgroundModel.url = ""
        backgroundModel.filePath = ""
        backgroundModel.isVisible = false
        backgroundModel.color = "#ffffff"
        setColor(backgroundModel.color)
        imageView.background = null
        imageView.setImageBitmap(null)
    }

    fun init() {
        tag = "backgroundView"
        addView(imageView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT))
        setOnClickListener { listener?.onClick(this) }
        setColor(backgroundModel.color)
        // A blank filePath loads nothing and leaves only the colour showing. Otherwise isVisible
        // decides whether the bitmap is tiled as a texture or shown as a plain image.
        launch {
            val path = backgroundModel.filePath
            if (!path.isBlank()) {
                if (backgroundModel.isVisible) {
                    launch {
                        setTextureBitmap(loadBitmap(path))
                    }
                } else {
                    launch {
                        imageView.setImageBitmap(loadBitmap(path))
                    }
                }
            }
        }
    }

    private suspend fun loadBitmap(path: String): Bitmap {
        return ImageLoader.loadBitmapFromLocal(context, path, ImageSizeUtil.defaultSize())
    }

    /**
     * Shows the argument's colour, image or texture, and writes them into this view's model.
     */
    fun bindBackgroundModel(backgroundModel: BackgroundElement) {
        // Both image layers are cleared before the load starts, so the previous picture does not
        // stay visible while the new one loads.
        setColor(backgroundModel.color)
        this.backgroundModel.cachePath = backgroundModel.cachePath
        this.backgroundModel.url = backgroundModel.url
        this.backgroundModel.filePath = backgroundModel.filePath
        this.backgroundModel.isVisible = backgroundModel.isVisible
        imageView.background = null
        imageView.setImageBitmap(null)
        launch {
            val path = backgroundModel.filePath
            if (!path.isBlank()) {
                if (backgroundModel.isVisible) {
                    launch {
                        setTextureBitmap(loadBitmap(path))
                    }
                } else {
                    launch {
                        imageView.setImageBitmap(loadBitmap(path))
                    }
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!initialized) {
            init()
            initialized = true
        }
        (parent as? CanvasView)?.notifyChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (parent as? CanvasView)?.notifyChanged()
    }

    /**
     * Returning true for every action keeps the whole gesture coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                dragging = false
                lastX = event.rawX
                lastY = event.rawY
                listener?.onTouchDown(this)
            }
            MotionEvent.ACTION_MOVE -> {
                // Dragging starts once the finger has moved beyond the touch slop
                if (Math.abs(event.rawX - downX) > touchSlop ||
                    Math.abs(event.rawY - downY) > touchSlop
                ) {
                    dragging = true
                }
                if (dragging) {
                    // Deltas are measured from the previous step. The first drag step therefore
                    // carries the whole distance from the down point, including the slop.
                    val dx = event.rawX - lastX
                    val dy = event.rawY - lastY
                    listener?.onDrag(this, dx, dy)
                    lastX = event.rawX
                    lastY = event.rawY
                }
            }
            MotionEvent.ACTION_UP -> {
                // A drag ends with onDragEnd and then onTouchUp. Any gesture that never passed the
                // slop is reported as a click.
                if (dragging) {
                    listener?.onDragEnd(this)
                    listener?.onTouchUp(this)
                } else {
                    listener?.onClick(this)
                }
                dragging = false
            }
        }
        return true
    }

    private fun setTextureBitmap(bitmap: Bitmap) {
        val bitmapDrawable = BitmapDrawable(resources, bitmap)
        bitmapDrawable.setDither(true)
        // REPEAT on both axes tiles the bitmap at its own size instead of stretching it over the
        // view.
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        imageView.setBackgroundDrawable(bitmapDrawable)
    }

    fun setAspectRatio(aspectRatio: AspectRatio?) {
        backgroundModel.aspectRatio = aspectRatio
    }

    fun setColor(color: String) {
        backgroundModel.color = color
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and by
        // then the model already holds that string.
        setBackgroundColor(Color.parseColor(color))
    }

    override fun setEditable(editable: Boolean) {
        super.setEditable(editable)
    }

    fun setLocalImage(localImagePath: String) {
        // Clears the texture layer and sets isVisible to false so that later replays load this
        // path as a plain image. url keeps its old value.
        imageView.background = null
        backgroundModel.cachePath = ""
        backgroundModel.filePath = localImagePath
        backgroundModel.isVisible = false
        launch {
            imageView.setImageBitmap(loadBitmap(backgroundModel.filePath))
        }
    }

    fun setTexture(item: BackgroundItem?) {
        // A null item sets every source to an empty string, but isVisible still becomes true.
        imageView.setImageBitmap(null)
        backgroundModel.cachePath = item?.id ?: ""
        backgroundModel.url = item?.resImg ?: ""
        backgroundModel.filePath = item?.getLocalFile(context)?.path ?: ""
        backgroundModel.isVisible = true
        Log.i("wk", "设置纹理： ${backgroundModel.url}, ${backgroundModel.filePath}")
        launch {
            // Only this load catches exceptions, and it passes them to ErrorLogger instead of
            // rethrowing.
            try {
                setTextureBitmap(loadBitmap(backgroundModel.filePath))
            } catch (e: Exception) {
                ErrorLogger.log(e.message ?: "${this@BackgroundView.javaClass.simpleName}出现异常了")
            }
        }
    }
}
