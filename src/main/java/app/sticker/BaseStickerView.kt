/*
 * Holds the state every canvas element shares: whether it is being edited, the listener that
 * setListener stores for subclasses to send gestures to, and a coroutine scope on the main thread.
 * setEditable stores the flag, lets the subclass react through onSelectedChanged, then redraws.
 */
package app.sticker

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import canvas.SelectableView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import puzzle.widget.BackgroundListener
import kotlin.coroutines.CoroutineContext

/**
 * Base of the photo, sticker and text elements: whether the element is being edited, the
 * listener its gestures go to, and a scope whose coroutines run on the main thread.
 */
abstract class BaseStickerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    SelectableView, CoroutineScope {

    /**
     * A supervisor job, so one failing coroutine does not cancel the element's other coroutines.
     */
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    protected var eventListener: BackgroundListener? = null

    private var editable = false

    override fun setListener(listener: BackgroundListener) {
        eventListener = listener
    }

    fun isEditable(): Boolean = editable

    override fun setEditable(editable: Boolean) {
        this.editable = editable
        // The subclass reacts before invalidate, so the redraw shows the new state.
        onSelectedChanged(editable)
        invalidate()
    }

    /** The element went into editing (true) or out of it. */
    protected abstract fun onSelectedChanged(selected: Boolean)

    /** Sets the opacity of the element's picture; the frame and buttons stay opaque. */
    open fun setStickerAlpha(alpha: Float) {
    }
}
