/*
 * Reads an image file's width and height from its header, and supplies a fixed size for loading at
 * an image's own size.
 */
package app.helper

import android.graphics.BitmapFactory
import android.util.Size
import java.io.File

/**
 * Reads image sizes without decoding the pixels.
 */
object ImageSizeUtil {

    /** Width and height of the image file; 0 x 0 when it cannot be read. */
    fun getImageSize(file: File): Size {
        // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and returns null,
        // so no pixel memory is allocated.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        // Both fields are -1 when the file is missing or is not an image, and maxOf turns that
        // into 0.
        return Size(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
    }

    /** The size that asks the image loader for the image at its own size. */
    fun defaultSize(): Size = Size(Int.MIN_VALUE, Int.MIN_VALUE)
}
