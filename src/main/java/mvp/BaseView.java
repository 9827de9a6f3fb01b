/*
 * Gives every presenter callback a default body, routing messages and errors to a short toast.
 */
package mvp;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * A screen or panel a presenter reports to. Each method has a default body, so a view overrides
 * only what it shows.
 */
public interface BaseView {

    /** Runs when a presenter is attached to this view. */
    default void onAttach() {
    }

    default void showContent() {
    }

    default void showEmptyView() {
    }

    default void showErrorView() {
    }

    /** Shows a short message to the user. */
    default void showMessage(String message) {
        onToast(message);
    }

    /**
     * The toast needs a Context: a Fragment supplies its own, which is null once it is detached, a
     * view that is itself a Context uses itself, and any other view shows nothing; a null message,
     * as from an exception without one, is skipped too.
     */
    default void onToast(String message) {
        Context context = this instanceof Fragment ? ((Fragment) this).getContext()
                : this instanceof Context ? (Context) this : null;
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    default void onError(Exception exception) {
        onToast(exception.getMessage());
    }
}
