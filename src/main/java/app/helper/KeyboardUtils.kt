/*
 * Hides or shows the soft keyboard through the system InputMethodManager, hiding by a view's
 * window token and showing for a given EditText.
 */
package app.helper

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // The decor view shares the activity window's token, so hiding works whichever view has
        // focus.
        val view = activity.window.decorView
        hideKeyboardFromView(activity, view)
    }

    @JvmStatic
    fun hideKeyboardFromView(context: Context, target: View) {
        val inputMethodManager = getInputMethodManager(context)
        inputMethodManager.hideSoftInputFromWindow(target.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(context: Context, target: EditText) {
        val inputMethodManager = getInputMethodManager(context)
        // SHOW_IMPLICIT only requests the keyboard; the target usually needs focus first.
        inputMethodManager.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun getInputMethodManager(context: Context): InputMethodManager {
        return context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }
}
