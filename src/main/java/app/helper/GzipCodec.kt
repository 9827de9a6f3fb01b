package app.helper

import android.util.Base64
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

/**
 * Text sent gzip-compressed inside JSON: the gzip bytes travel Base64-encoded.
 */
object GzipCodec {

    /** The UTF-8 text inside Base64 gzip data, or null when the data is not that. */
    fun decompress(data: String): String? {
        // Bad Base64 input, a missing gzip header and a truncated stream all throw inside the try,
        // and each becomes null.
        return try {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            // use closes the stream. The whole decompressed text is held in memory at once.
            GZIPInputStream(ByteArrayInputStream(bytes)).use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        }
    }
}
