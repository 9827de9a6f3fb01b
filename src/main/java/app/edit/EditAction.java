/*
 * Implementations such as ChildIndexAction keep both the before state and the after state, so undo
 * and redo can each be run again.
 */
package app.edit;

/**
 * One recorded edit on the canvas, which the history can take back and do again.
 */
public interface EditAction {
    void undo();

    void redo();
}
