package canvas

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The canvas the elements are laid out on. Each element places itself through its
 * FrameLayout.LayoutParams margins, and tells the canvas when it joins or leaves.
 */
open class CanvasView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), CoroutineScope {

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /** The elements on the canvas changed: lay them out and draw them again. */
    open fun notifyChanged() {
        requestLayout()
        invalidate()
    }
}
