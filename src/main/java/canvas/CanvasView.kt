/*
 * Lays out canvas elements in a frame layout with a main-thread coroutine scope. Its suspend
 * helpers wait for layout before reading sizes, and notifyChanged lays out and redraws after the
 * elements change.
 */
package canvas

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.doOnLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * The canvas the elements are laid out on. Each element places itself through its
 * FrameLayout.LayoutParams margins, and tells the canvas when it joins or leaves.
 */
open class CanvasView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), CoroutineScope {

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /** The canvas's own size, once it is laid out. */
    suspend fun awaitCanvasSize(): Size = suspendCancellableCoroutine { continuation ->
        doOnLayout { continuation.resume(Size(it.width, it.height)) }
    }

    /** The room the canvas may fill: its parent's size, once the canvas is laid out. */
    suspend fun awaitLayoutSize(): Size {
        // Waits for the canvas's layout. A parent is sized before it lays out its children, so the
        // parent's width and height are set by then.
        awaitCanvasSize()
        val container = parent as View
        return Size(container.width, container.height)
    }

    /** The elements on the canvas changed: lay them out and draw them again. */
    open fun notifyChanged() {
        // requestLayout applies changed margins; invalidate redraws even when no size changed.
        requestLayout()
        invalidate()
    }
}
