/*
 * EditText helpers: set text with null treated as empty, and put the cursor after the last
 * character.
 */
package app.util

import android.widget.EditText

object EditTextUtil {

    /** A null text clears the field. */
    fun setTextSafely(editText: EditText, text: String?) {
        editText.setText(text ?: "")
    }

    fun moveCursorToEnd(editText: EditText) {
        editText.setSelection(editText.text.length)
    }
}
