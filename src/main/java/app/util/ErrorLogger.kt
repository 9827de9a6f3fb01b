/*
 * Reports an error twice: to the log under one tag, and as a short toast.
 */
package app.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.evrovex.App

object ErrorLogger {
    private const val TAG = "puzzle"

    /** Logs the message and shows it to the user in a toast, on the main thread. */
    fun log(message: String) {
        Log.e(TAG, message)
        // Posting to the main looper lets callers on any thread show the toast.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(App.companion.app, message, Toast.LENGTH_SHORT).show()
        }
    }
}
