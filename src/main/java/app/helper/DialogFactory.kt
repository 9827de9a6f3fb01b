/*
 * Creates a ProgressDialog that is already showing. The context must be one a dialog window can
 * attach to, such as an Activity.
 */
package app.helper

import android.content.Context
import app.dialog.ProgressDialog

object DialogFactory {

    /** Makes and shows a loading dialog with the message; the caller dismisses it. */
    fun createLoadingDialog(context: Context, message: String?): ProgressDialog {
        val dialog = ProgressDialog(context, message)
        dialog.show()
        return dialog
    }
}
