/*
 * Extracts one file from a zip archive into a given target file.
 */
package app.helper

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipExtractor {

    /** Writes the zip's first file entry to target. Throws IOException when the zip holds none. */
    fun unzipFirstEntry(zipFile: File, target: File) {
        ZipInputStream(zipFile.inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            // Directory entries are skipped, and the first file entry is used whatever its name.
            while (entry != null && entry.isDirectory) {
                entry = zip.nextEntry
            }
            if (entry == null) throw IOException("no file in ${zipFile.name}")
            // copyTo stops at the end of the current entry, because ZipInputStream ends each
            // entry's data there. The target file is overwritten.
            target.outputStream().use { zip.copyTo(it) }
        }
    }
}
