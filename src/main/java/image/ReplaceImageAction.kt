/*
 * Records a photo element's view with its model before and after a change, so undo and redo can
 * re-attach that same view to the editor with either model.
 */
package image

import android.view.ViewGroup
import app.canvas.ImageElement
import app.edit.EditAction
import puzzle.widget.PuzzleImageView

/**
 * A change of a photo element: undo lays the photo out again from the model it had before, redo
 * from the model it had after.
 */
class ReplaceImageAction(private val editorView: ViewGroup) : EditAction {

    private var previous: Pair<PuzzleImageView, ImageElement>? = null
    private var current: Pair<PuzzleImageView, ImageElement>? = null

    fun setPrevious(view: PuzzleImageView, model: ImageElement) {
        previous = Pair(view, model)
    }

    fun setCurrent(view: PuzzleImageView, model: ImageElement) {
        current = Pair(view, model)
    }

    /**
     * Does nothing until setPrevious has run, as redo does until setCurrent has; a second set call
     * replaces the stored pair.
     */
    override fun undo() {
        previous?.let { (view, model) -> view.attachTo(editorView, model, true) }
    }

    override fun redo() {
        current?.let { (view, model) -> view.attachTo(editorView, model, true) }
    }
}
