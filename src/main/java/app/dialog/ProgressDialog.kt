/*
 * A dialog whose layout, message and non-cancelable state are all applied in onCreate, which runs
 * when the dialog is first shown. The message given to the constructor is what appears.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.kuxin.puzzle.R

/**
 * A small modal dialog with a spinner and a message, shown while something loads.
 */
class ProgressDialog(context: Context, private val message: String?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
        // Back presses and taps outside do not close it, so only a dismiss call in code ends it.
        setCancelable(false)
        // The !! throws if the layout lacks tvProgressMessage. A null message shows as empty text.
        findViewById<TextView>(R.id.tvProgressMessage)!!.text = message
    }
}
