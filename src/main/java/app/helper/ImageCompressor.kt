/*
 * Compresses one image file on the IO dispatcher into a luban folder under the app cache directory
 * and returns the result.
 */
package app.helper

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban
import java.io.File

object ImageCompressor {
    suspend fun compressSingle(context: Context, file: File): File {
        return withContext(Dispatchers.IO) {
            // ignoreBy(100) leaves files under 100 KB uncompressed; get() runs synchronously, and
            // index 0 holds the one file loaded.
            Luban.with(context).ignoreBy(100).setTargetDir(getCompressDir(context)).load(file).get().get(0)
        }
    }

    private fun getCompressDir(context: Context): String {
        val dir = File(context.cacheDir, "luban")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir.path
    }
}
