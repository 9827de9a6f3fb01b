/*
 * Saves bitmaps as JPEG files in app-specific storage and returns a file Uri for each one.
 */
package util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object ImageUtil {

    /**
     * Writes the bitmap as a JPEG at the given quality (0-100) under the app's pictures folder, in
     * a sub-folder named folderName, and returns the file's Uri.
     */
    fun save(bitmap: Bitmap, context: Context, fileName: String, folderName: String, quality: Int): Uri {
        // Falls back to internal files storage when external storage is unavailable and
        // getExternalFilesDir returns null.
        val pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val folder = File(pictures, folderName)
        folder.mkdirs()
        val file = File(folder, fileName)
        // An existing file of the same name is overwritten, and use closes the stream even if
        // compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return Uri.fromFile(file)
    }
}
