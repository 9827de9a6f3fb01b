package app.util

import android.util.Log

object ErrorLogger {
    private const val TAG = "puzzle"

    fun log(message: String) {
        Log.e(TAG, message)
    }
}
