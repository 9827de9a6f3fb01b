/*
 * Turns editor changes to stickers, text, images, background and canvas size into undoable actions
 * pushed onto a HistoryManager, which reports undo and redo availability back through
 * notifyStateChanged to stateListener. Every before and after snapshot is a deep copy made by a
 * Gson serialize-then-parse round trip, so later edits to a view's live widgetData cannot change
 * what an action restores. Changes that span time use a capture call before the edit and a commit
 * call after it, while addWidget and removeWidget push a finished action at once.
 */
package app.editor.history

import app.edit.EditAction
import action.ChildIndexAction
import android.util.Size
import android.view.View
import canvas.EditableView
import com.evrovex.puzzle.widget.puzzle.PuzzleEditorView
import app.widget.WidgetData
import image.ReplaceImageAction
import com.google.gson.Gson
import app.canvas.BackgroundElement
import app.canvas.ImageElement
import app.canvas.StickerModel
import app.canvas.TextModel
import app.puzzle.undo.PuzzleEditorRestorer
import app.sticker.StickerPairToggle
import app.sticker.StickerReverseToggle
import app.sticker.StickerToggle
import quasabex.TextToggle
import quasabex.TextPairToggle
import quasabex.TextReverseToggle
import undo.HistoryManager
import puzzle.widget.BackgroundView
import puzzle.widget.PuzzleImageView
import puzzle.widget.StickerView
import puzzle.widget.TextWidgetView

/**
 * Records editor edits as actions in a HistoryManager. Paired calls (capture then commit,
 * saveChildIndex then commitChildIndex, captureState then commitState) share the pending fields
 * below, so one pair must finish before the next begins.
 */
class EditorHistoryRecorder(
    private val editorView: PuzzleEditorView
) : HistoryManager.HistoryListener<EditAction> {

    /**
     * Passing this recorder as the listener routes HistoryManager state changes into
     * notifyStateChanged below.
     */
    private val history = HistoryManager(this)
    var stateListener: ((Boolean, Boolean) -> Unit)? = null
        set(value) {
            // The field is assigned before refresh so that anything refresh reports goes to the
            // new listener, not the old one.
            field = value
            history.refresh()
        }

    // State tạm
    private var pendingModel: WidgetData? = null
    /**
     * Set by saveChildIndex and read once by commitChildIndex. Null means no removal is in progress.
     */
    private var pendingIndex: Int? = null
    /**
     * These three are filled by captureState and read and cleared by commitState. Each is set only
     * when its matching argument was given to captureState.
     */
    private var pendingImageData: ImageElement? = null
    private var pendingBackgroundData: BackgroundElement? = null
    private var pendingSize: Size? = null

    /**
     * If no listener is attached, the state change is dropped.
     */
    override fun notifyStateChanged(canUndo: Boolean, canRedo: Boolean) {
        stateListener?.invoke(canUndo, canRedo)
    }

    override fun onItemChanged(value: EditAction, undone: Boolean) {
    }

    /**
     * Pairs the snapshot from captureWidgetModel with a fresh copy of the current data. If nothing
     * was captured, or the captured type does not match the view, such as a TextModel captured and
     * then a StickerView committed, the safe cast yields null and no action is pushed.
     */
    fun commitWidgetModel(view: EditableView) {
        when (view) {
            is StickerView -> {
                val old = pendingModel as? StickerModel
                if (old != null) {
                    // The redo state needs its own copy because the view keeps mutating widgetData
                    // after this commit.
                    val new = (view.widgetData as StickerModel).let {
                        Gson().fromJson(Gson().toJson(it), StickerModel::class.java)
                    }

                    val action = StickerPairToggle(editorView)
                    action.setUndoSticker(view, old)
                    action.setRedoSticker(view, new)
                    history.push(action)
                }
            }

            is TextWidgetView -> {
                val old = pendingModel as? TextModel
                if (old != null) {
                    val new = (view.widgetData as TextModel).let {
                        Gson().fromJson(Gson().toJson(it), TextModel::class.java)
                    }
                    val action = TextPairToggle(editorView)
                    action.setUndoText(view, old)
                    action.setRedoText(view, new)
                    history.push(action)
                }
            }

            is PuzzleImageView -> {
                val old = pendingModel as? ImageElement
                if (old != null) {
                    val new = (view.widgetData as ImageElement).let {
                        Gson().fromJson(Gson().toJson(it), ImageElement::class.java)
                    }

                    val action = ReplaceImageAction(editorView)
                    action.setPrevious(view, old)
                    action.setCurrent(view, new)
                    history.push(action)
                }
            }
        }
        // This is cleared on every path, including when nothing was pushed, so a stale snapshot
        // cannot pair with a later commit.
        pendingModel = null
    }

    fun saveChildIndex(view: View) {
        // ViewGroup.indexOfChild returns -1 when the view is not a direct child, and that -1 is
        // stored as is.
        pendingIndex = editorView.indexOfChild(view)
    }

    /**
     * For any other view type, pendingModel keeps its previous value. The hard casts throw
     * ClassCastException if widgetData is not the expected model type.
     */
    fun captureWidgetModel(view: EditableView) {
        when (view) {
            is StickerView -> pendingModel = Gson().fromJson(
                Gson().toJson(view.widgetData as StickerModel),
                StickerModel::class.java
            )
            is TextWidgetView -> pendingModel = Gson().fromJson(
                Gson().toJson(view.widgetData as TextModel),
                TextModel::class.java
            )
            is PuzzleImageView -> pendingModel = Gson().fromJson(
                Gson().toJson(view.widgetData as ImageElement),
                ImageElement::class.java
            )
        }
    }

    /**
     * The hidden state is null and the shown state is a snapshot taken now. Only sticker and text
     * views are recorded; other EditableView types push nothing.
     */
    fun addWidget(view: EditableView) {
        when (view) {
            is StickerView -> {
                val action = StickerToggle(editorView).apply {
                    setHiddenSticker(view, null)
                    setShownSticker(
                        view,
                        Gson().fromJson(Gson().toJson(view.widgetData as StickerModel), StickerModel::class.java)
                    )
                }
                history.push(action)
            }
            is TextWidgetView -> {
                val action = TextToggle(editorView).apply {
                    setHiddenText(view, null)
                    setShownText(
                        view,
                        Gson().fromJson(Gson().toJson(view.widgetData as TextModel), TextModel::class.java)
                    )
                }
                history.push(action)
            }
        }
    }

    /**
     * This mirrors addWidget with the reverse toggle types. The snapshot reflects widgetData at
     * the moment of the call.
     */
    fun removeWidget(view: EditableView) {
        when (view) {
            is StickerView -> {
                val action = StickerReverseToggle(editorView).apply {
                    setShownSticker(
                        view,
                        Gson().fromJson(Gson().toJson(view.widgetData as StickerModel), StickerModel::class.java)
                    )
                    setHiddenSticker(view, null)
                }
                history.push(action)
            }
            is TextWidgetView -> {
                val action = TextReverseToggle(editorView).apply {
                    setShownText(
                        view,
                        Gson().fromJson(Gson().toJson(view.widgetData as TextModel), TextModel::class.java)
                    )
                    setHiddenText(view, null)
                }
                history.push(action)
            }
        }
    }

    fun commitChildIndex(child: View) {
        // Without a prior saveChildIndex, the method returns early and pushes nothing.
        val oldIndex = pendingIndex ?: return
        // For example, if the child was saved at index 1 and now sits at index 3, the action
        // stores 1 as previous and 3 as current.
        val newIndex = editorView.indexOfChild(child)

        val action = ChildIndexAction(editorView).apply {
            setPreviousIndex(child, oldIndex)
            setCurrentIndex(child, newIndex)
        }
        // The action is pushed even when both indices are equal.
        history.push(action)
        pendingIndex = null
    }

    /**
     * The background is always captured. The image and the canvas size are captured only when
     * their arguments are non-null.
     */
    fun captureState(
        currentImage: PuzzleImageView? = null,
        background: BackgroundView,
        editorPuzzle: PuzzleEditorView? = null
    ) {
        currentImage?.let {
            pendingImageData = Gson().fromJson(
                Gson().toJson(it.widgetData as ImageElement),
                ImageElement::class.java
            )
        }
        pendingBackgroundData = Gson().fromJson(
            Gson().toJson(background.widgetData as BackgroundElement),
            BackgroundElement::class.java
        )
        // The size is taken from the layout params, not the measured size.
        editorPuzzle?.let { puzzle ->
            pendingSize = Size(puzzle.layoutParams.width, puzzle.layoutParams.height)
        }
    }

    fun commitState(
        currentImage: PuzzleImageView? = null,
        background: BackgroundView,
        editorPuzzle: PuzzleEditorView? = null
    ) {
        // Every argument must match the one given to captureState. Passing currentImage or
        // editorPuzzle here but null there makes the matching !! throw NullPointerException.
        val action = PuzzleEditorRestorer(editorView)

        currentImage?.let {
            action.saveUndoImage(it, pendingImageData!!)
            action.saveRedoImage(
                it,
                Gson().fromJson(Gson().toJson(it.widgetData as ImageElement), ImageElement::class.java)
            )
        }

        // Background
        action.saveUndoBackground(background, pendingBackgroundData!!)
        action.saveRedoBackground(
            background,
            Gson().fromJson(Gson().toJson(background.widgetData as BackgroundElement), BackgroundElement::class.java)
        )

        // Editor size
        editorPuzzle?.let { puzzle ->
            action.saveUndoEditorSize(puzzle, pendingSize!!)
            action.saveRedoEditorSize(
                puzzle,
                Size(puzzle.layoutParams.width, puzzle.layoutParams.height)
            )
        }

        // One action carries all the captured parts, so a single undo reverts image, background
        // and size together.
        history.push(action)

        // Clearing lets the next captureState start from empty fields.
        pendingImageData = null
        pendingBackgroundData = null
        pendingSize = null
    }

    fun undo() {
        // The guard turns undo on an empty history into a no-op.
        if (history.canUndo()) history.undo()
    }

    fun redo() {
        // Likewise, redo does nothing when there is nothing to redo.
        if (history.canRedo()) history.redo()
    }
}
