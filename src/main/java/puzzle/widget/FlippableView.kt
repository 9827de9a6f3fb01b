package puzzle.widget

import app.canvas.Widget
import canvas.EditableView

/**
 * An element whose selected photo can be turned and mirrored: the cells of a layout.
 */
interface FlippableView : EditableView {

    /** Turns the selected photo clockwise by the given degrees. */
    fun rotate(degrees: Float)

    /** Mirrors the selected photo left to right. */
    fun flip()

    /** Whether the selected cell holds a photo. */
    fun hasImage(): Boolean

    /** The selected cell, or null. */
    fun getLayoutModel(): Widget?
}
