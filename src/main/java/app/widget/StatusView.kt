/*
 * Lays a loading spinner and a message over one content view. bind wraps the content; after that,
 * showContent, showLoading, showEmpty and showError each call show, which sets the visibility of
 * all three views together. A tap on the message runs the reload listener only while the error
 * text is shown.
 */
package app.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kuxin.puzzle.R

/**
 * Wraps a content view and shows one of four states over it: the content, a loading spinner, an
 * empty note or an error note that reloads when tapped.
 */
class StatusView(context: Context) : FrameLayout(context) {

    companion object {
        /**
         * Puts a StatusView in the place of the fragment's view with this id, the view inside it.
         * A view already wrapped keeps its StatusView.
         */
        fun bind(fragment: Fragment, id: Int): StatusView {
            // Throws when the fragment's view has no view with this id.
            val content = fragment.requireView().findViewById<View>(id)!!
            val parent = content.parent as ViewGroup
            // Binding twice returns the same wrapper instead of nesting another one.
            if (parent is StatusView) return parent
            val statusView = StatusView(content.context)
            val index = parent.indexOfChild(content)
            val params = content.layoutParams
            // The content must leave its parent before it can be added to the wrapper. The wrapper
            // then takes the content's old index and layout params, so the surrounding layout
            // stays the same.
            parent.removeViewAt(index)
            // Index 0 draws the content beneath the spinner and message that init added first.
            statusView.addView(content, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            statusView.content = content
            parent.addView(statusView, index, params)
            return statusView
        }
    }

    private val loadingView = ProgressBar(context)
    private val messageView = TextView(context)
    private var content: View? = null
    private var onReload: (() -> Unit)? = null

    init {
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        messageView.gravity = Gravity.CENTER
        addView(messageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        messageView.setOnClickListener { onReload?.invoke() }
        // Content is still null here, so this call only hides the spinner and message.
        showContent()
    }

    fun setOnReloadListener(listener: () -> Unit) {
        onReload = listener
    }

    fun showContent() = show(contentVisible = true, loading = false, message = 0)

    fun showLoading() = show(contentVisible = false, loading = true, message = 0)

    fun showEmpty() = show(contentVisible = false, loading = false, message = R.string.status_empty)

    fun showError() = show(contentVisible = false, loading = false, message = R.string.status_error)

    private fun show(contentVisible: Boolean, loading: Boolean, message: Int) {
        // INVISIBLE rather than GONE keeps the content's size while a status is shown.
        content?.visibility = if (contentVisible) View.VISIBLE else View.INVISIBLE
        loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        messageView.visibility = if (message != 0) View.VISIBLE else View.GONE
        if (message != 0) messageView.setText(message)
        // Only the error note reloads on a tap.
        messageView.isClickable = message == R.string.status_error
    }
}
