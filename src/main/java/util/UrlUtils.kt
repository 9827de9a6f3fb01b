/*
 * Anything with a scheme passes through unchanged, while a bare path such as /data/a.png becomes a
 * file URL.
 */
package util

import android.net.Uri
import java.io.File

object UrlUtils {

    /** An image address as a URL to load: web addresses as they are, a file path as a file URL. */
    fun toUrl(address: String): String {
        return if (Uri.parse(address).scheme != null) address else Uri.fromFile(File(address)).toString()
    }
}
