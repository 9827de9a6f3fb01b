/*
 * Gives the display's pixel size and draws a view into a new bitmap.
 */
package app.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Size
import android.view.View

object ViewCapture {

    /** The display's size in pixels. */
    fun getScreenSize(context: Context): Size {
        val metrics = context.resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }

    /** The view drawn into a bitmap of its own size. */
    fun captureView(view: View): Bitmap {
        // The view must already be laid out, because createBitmap throws for a width or height of
        // 0. Each call allocates a new 4-bytes-per-pixel bitmap that the caller owns.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // draw paints the view, its background and its children at the bitmap's origin.
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
