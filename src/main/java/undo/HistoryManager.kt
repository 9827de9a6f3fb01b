/*
 * Keeps undone actions on redoStack until the next push. undo and redo each move one action
 * between the stacks after running it, tell the listener which action changed, and then report
 * canUndo and canRedo.
 */
package undo

import app.edit.EditAction

/**
 * Undo and redo stacks of edit actions. Pushing a new action drops everything that was undone.
 */
class HistoryManager<T : EditAction>(private val listener: HistoryListener<T>) {

    interface HistoryListener<T> {
        /** Called after every change of the stacks. */
        fun notifyStateChanged(canUndo: Boolean, canRedo: Boolean)

        /** Called after an action was undone (undone = true) or redone. */
        fun onItemChanged(value: T, undone: Boolean)
    }

    private val undoStack = ArrayList<T>()
    private val redoStack = ArrayList<T>()

    fun push(action: T) {
        undoStack.add(action)
        // Example: push A, push B, then undo leaves undo [A] and redo [B]; pushing C then drops B
        // for good.
        redoStack.clear()
        refresh()
    }

    fun canUndo(): Boolean = undoStack.isNotEmpty()

    fun canRedo(): Boolean = redoStack.isNotEmpty()

    fun undo() {
        // Takes the newest action. Callers must check canUndo first, since removeAt on an empty
        // list throws IndexOutOfBoundsException.
        val action = undoStack.removeAt(undoStack.size - 1)
        action.undo()
        redoStack.add(action)
        listener.onItemChanged(action, true)
        refresh()
    }

    fun redo() {
        // Likewise requires canRedo to be true.
        val action = redoStack.removeAt(redoStack.size - 1)
        action.redo()
        undoStack.add(action)
        listener.onItemChanged(action, false)
        refresh()
    }

    /** Tells the listener the current state again. */
    fun refresh() {
        listener.notifyStateChanged(canUndo(), canRedo())
    }
}
