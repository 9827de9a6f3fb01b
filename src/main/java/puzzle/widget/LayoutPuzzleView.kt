/*
 * Draws a layout of photo cells and turns touches into selection, edge resizing and photo swaps.
 * setData installs the cells and starts a main-thread coroutine for each photo; onDraw then fills
 * each cell with its filtered or plain bitmap, centre-cropped into a rounded rectangle. Border,
 * radius and filter setters change the cells and redraw, while rotate, flip and swaps report to
 * the BackgroundListener so the canvas can react. Selection is a flag on the cells, mirrored in
 * tag.
 */
package puzzle.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.canvas.Widget
import app.helper.GestureMath
import app.helper.ImageLoader
import app.util.ColorUtil
import app.util.DensityUtil
import app.util.ErrorLogger
import app.util.FilterUtil
import app.widget.WidgetData
import com.kuxin.puzzle.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import model.Filter
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.max

/**
 * A layout of cells that hold one photo each. The cells are separated by the inner border and
 * kept off the edges by the outer border, and drawn with rounded corners. A tap selects a cell;
 * the selected cell's shared edges can be dragged to resize it against its neighbours. Each
 * cell keeps its photo in bitmap, its filter image in filterBitmap and the filtered photo in
 * filteredBitmap, with the filter's id and intensity.
 */
@SuppressLint("ViewConstructor")
class LayoutPuzzleView(
    context: Context,
    private val maxWidth: Int,
    private val maxHeight: Int
) : View(context), FlippableView, CoroutineScope {

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Order matters: cells are drawn first to last and cellAt picks the last one under a point, so
     * a later cell wins where bounds overlap.
     */
    private var cells: List<Widget> = emptyList()
    private var listener: BackgroundListener? = null
    private var innerBorder = 0f
    private var outerBorder = 0f
    private var radius = 0f
    private var showSource = false

    /**
     * Edge of the selected cell grabbed at ACTION_DOWN; NONE makes the gesture a tap or a swap
     * instead of a resize.
     */
    private var dragSide = Widget.HitSide.NONE
    /**
     * Cell under the finger at ACTION_DOWN and the source of a swap; it is not cleared after
     * ACTION_UP, only overwritten by the next press.
     */
    private var pressedCell: Widget? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var moved = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minCellSize = DensityUtil.dp(40)

    private val photoPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimension(R.dimen.view_border_width) * 2
        color = ColorUtil.getColor(context, R.color.viewBorder)
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ColorUtil.getColor(context, R.color.viewBorder)
    }

    init {
        layoutParams = android.widget.FrameLayout.LayoutParams(maxWidth, maxHeight)
    }

    /**
     * Bounds computed here use the current width and height, which are 0 before the first layout;
     * onSizeChanged recomputes them once the real size is known.
     */
    fun setData(layoutList: List<Widget>) {
        cells = layoutList
        resetSelection()
        cells.forEach { cell ->
            cell.handleSize = innerBorder
            cell.handleOffset = outerBorder
            cell.updateBounds(width, height)
            loadPhoto(cell)
        }
        invalidate()
    }

    /** Fits the layout to the given width/height ratio inside its first size. */
    fun setRatio(ratio: Float) {
        val size = GestureMath.fitSize(maxWidth, maxHeight, ratio)
        // Assigning layoutParams requests a new layout, and any resulting size change reaches
        // onSizeChanged, which re-bounds every cell.
        layoutParams = layoutParams.apply {
            width = size.width
            height = size.height
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cells.forEach { it.updateBounds(w, h) }
    }

    fun setInnerBorderSize(size: Int) {
        innerBorder = size.toFloat()
        cells.forEach { it.handleSize = innerBorder }
        invalidate()
    }

    fun setOuterBorderSize(size: Int) {
        outerBorder = size.toFloat()
        cells.forEach { it.handleOffset = outerBorder }
        invalidate()
    }

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
        invalidate()
    }

    /** Puts a photo into the selected cell, keeping its filter. */
    fun replaceImage(path: String) {
        // Nothing happens without a selected cell; the filter bitmap stays, so the new photo is
        // filtered as soon as it loads.
        val cell = getLayoutModel() ?: return
        cell.photoPath = path
        loadPhoto(cell)
    }

    private fun loadPhoto(cell: Widget) {
        if (cell.photoPath.isBlank()) return
        val path = cell.photoPath
        launch {
            try {
                val photo = ImageLoader.loadBitmapFromLocal(context, path, Size(Int.MIN_VALUE, Int.MIN_VALUE))
                // Drops a result whose path is no longer the cell's: if photo A is replaced by B
                // and A finishes loading last, A is discarded instead of overwriting B.
                if (cell.photoPath != path) return@launch
                cell.setBitmap(photo)
                applyFilter(cell)
                invalidate()
            } catch (e: Exception) {
                ErrorLogger.log(e.message ?: "LayoutPuzzleView")
            }
        }
    }

    /** The selected cell, or every cell when none is selected. */
    private fun targetCells(): List<Widget> = getLayoutModel()?.let { listOf(it) } ?: cells

    fun setFilter(filter: Filter) {
        targetCells().forEach { cell ->
            cell.filterId = filter.id
            // A new filter always starts at full intensity; a missing or undecodable filter file
            // decodes to null, which leaves the photo unfiltered.
            cell.filterIntensity = 1f
            cell.filterBitmap = BitmapFactory.decodeFile(filter.getFilterFile(context).path)
            applyFilter(cell)
        }
        showSource = false
        invalidate()
    }

    fun setFilterIntensity(intensity: Float) {
        targetCells().forEach { cell ->
            cell.filterIntensity = intensity
            applyFilter(cell)
        }
        showSource = false
        invalidate()
    }

    private fun applyFilter(cell: Widget) {
        val photo = cell.bitmap
        val filter = cell.filterBitmap
        // Rebuilt from the plain bitmap on each call, so repeated intensity changes never stack;
        // with no photo or no filter the result is null and onDraw falls back to the plain bitmap.
        cell.filteredBitmap = if (photo != null && filter != null) FilterUtil.applyFilter(photo, context, filter, cell.filterIntensity) else null
    }

    /** Removes the filter from the selected cell, or from every cell. */
    fun clearFilters() {
        targetCells().forEach { cell ->
            cell.filterId = ""
            cell.filterIntensity = 1f
            cell.filterBitmap = null
            cell.filteredBitmap = null
        }
        invalidate()
    }

    /** Shows the photos without their filters, for comparison. */
    fun showSourceImages() {
        showSource = true
        invalidate()
    }

    /** Shows the filtered photos again. */
    fun showFilteredImages() {
        showSource = false
        invalidate()
    }

    fun resetSelection() {
        cells.forEach { it.setSelected(false) }
        // tag mirrors the selected cell, which select stores there.
        tag = null
        invalidate()
    }

    override fun rotate(degrees: Float) {
        // The bitmap itself is rebuilt: a 400 x 300 photo turned by 90 degrees becomes 300 x 400,
        // and onDraw's centre-crop fits it to the cell again.
        transformPhoto(Matrix().apply { postRotate(degrees) })
    }

    override fun flip() {
        transformPhoto(Matrix().apply { postScale(-1f, 1f) })
    }

    private fun transformPhoto(matrix: Matrix) {
        val cell = getLayoutModel() ?: return
        val photo = cell.bitmap ?: return
        // The touch-down and touch-up pair frames the change like a gesture, so the canvas sees a
        // before and an after; with no selected cell or no photo neither fires.
        listener?.onTouchDown(this)
        cell.setBitmap(Bitmap.createBitmap(photo, 0, 0, photo.width, photo.height, matrix, true))
        // The old filtered bitmap still has the previous orientation, so it is rebuilt.
        applyFilter(cell)
        invalidate()
        listener?.onTouchUp(this)
    }

    override fun hasImage(): Boolean = getLayoutModel()?.bitmap != null

    /**
     * setData clears every flag and select sets at most one, so the first match is the only one.
     */
    override fun getLayoutModel(): Widget? = cells.firstOrNull { it.isSelected }

    override fun getWidgetData(): WidgetData? = null

    override fun setListener(listener: BackgroundListener) {
        this.listener = listener
    }

    override fun setEditable(editable: Boolean) {
        // Turning editing on changes nothing; turning it off drops the selection.
        if (!editable) resetSelection()
    }

    override fun saveViewRect() {
    }

    override fun onDraw(canvas: Canvas) {
        for (cell in cells) {
            val bounds = cell.bounds
            val photo = (if (showSource) null else cell.filteredBitmap) ?: cell.bitmap
            if (photo == null) {
                canvas.drawRoundRect(bounds, radius, radius, emptyPaint)
            } else {
                // Centre-crop: the photo covers the cell and its middle shows.
                val scale = max(bounds.width() / photo.width, bounds.height() / photo.height)
                // For a 300 x 200 cell and a 600 x 600 photo, scale is max(0.5, 0.33) = 0.5, so
                // the photo is drawn 300 x 300 and shifted 50 px above the cell's top, cutting 50
                // px off its top and bottom.
                val shader = BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                shader.setLocalMatrix(Matrix().apply {
                    postScale(scale, scale)
                    postTranslate(bounds.centerX() - photo.width * scale / 2, bounds.centerY() - photo.height * scale / 2)
                })
                photoPaint.shader = shader
                canvas.drawRoundRect(bounds, radius, radius, photoPaint)
            }
            cell.drawOutline(canvas, borderPaint, radius)
            cell.drawHandles(canvas, handlePaint, DensityUtil.dp(6), innerBorder.toInt(), 0.3f, DensityUtil.dp(3f))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = event.x
                lastY = event.y
                moved = false
                pressedCell = cellAt(event.x, event.y)
                // Only the cell already selected can be resized: the first tap selects it, and a
                // later press that its hitTest maps to a side starts a resize.
                dragSide = getLayoutModel()?.hitTest(event.x, event.y) ?: Widget.HitSide.NONE
                if (dragSide != Widget.HitSide.NONE) listener?.onTouchDown(this)
            }
            MotionEvent.ACTION_MOVE -> {
                // Either axis alone can pass the slop: with a slop of 8 px, a 5 px by 5 px wobble
                // still counts as a tap.
                if (!moved && (abs(event.x - downX) > touchSlop || abs(event.y - downY) > touchSlop)) {
                    moved = true
                    listener?.onWidgetDragStart(this)
                }
                val cell = getLayoutModel()
                // Nudges run only once the finger has moved and a cell is selected; a swap drag
                // has dragSide NONE, so it just tracks the finger.
                if (cell != null && moved) {
                    // Steps are whole pixels and lastX and lastY advance only by the whole step,
                    // so fractions carry over: two moves of 0.6 px give steps of 0 and then 1.
                    val dx = (event.x - lastX).toInt()
                    val dy = (event.y - lastY).toInt()
                    when (dragSide) {
                        Widget.HitSide.LEFT -> cell.nudgeLeft(dx, minCellSize)
                        Widget.HitSide.TOP -> cell.nudgeTop(dy, minCellSize)
                        Widget.HitSide.RIGHT -> cell.nudgeRight(dx, minCellSize)
                        Widget.HitSide.BOTTOM -> cell.nudgeBottom(dy, minCellSize)
                        Widget.HitSide.NONE -> Unit
                    }
                    lastX += dx
                    lastY += dy
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                // Three outcomes: a resize ends with onTouchUp, a gesture that never passed the
                // slop selects, and any other drag tries a swap.
                if (dragSide != Widget.HitSide.NONE) {
                    listener?.onTouchUp(this)
                } else if (!moved) {
                    select(event.x, event.y)
                } else {
                    swap(event.x, event.y)
                }
                dragSide = Widget.HitSide.NONE
            }
        }
        return true
    }

    private fun cellAt(x: Float, y: Float): Widget? = cells.lastOrNull { it.bounds.contains(x, y) }

    /** A drag from one cell that ends on another swaps the two cells' photos and filters. */
    private fun swap(x: Float, y: Float) {
        val from = pressedCell ?: return
        // Ending outside every cell or back on the start cell swaps nothing and sends no event.
        val to = cellAt(x, y) ?: return
        if (from === to) return
        from.swapWith(to)
        invalidate()
        // Both cells live in this one view, so it is passed as both start and end.
        listener?.onWidgetSwap(this, this)
    }

    private fun select(x: Float, y: Float) {
        // A tap outside every cell leaves hit null, which deselects all cells; onClick fires
        // either way.
        val hit = cellAt(x, y)
        cells.forEach { it.setSelected(it === hit) }
        tag = hit
        invalidate()
        listener?.onClick(this)
    }
}
