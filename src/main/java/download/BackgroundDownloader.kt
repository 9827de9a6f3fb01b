/*
 * Streams one download as DownloadState values: Idle first, then Progress each time the whole
 * percent changes, then Success. The body goes to a sibling file named after the target plus
 * ".part", which is renamed onto the target only after the last byte is written. Any failure
 * deletes that part file and is rethrown, and the outer catch turns it into a final Error. flowOn
 * moves the blocking network and file work to the IO dispatcher, while collection stays on the
 * caller's.
 */
package download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads a file off the main thread. Nothing happens until the flow is collected. The body is
 * written to a temporary file that replaces targetFile only when complete, so a failed download
 * never leaves a file that looks cached. A failure ends the flow with Error.
 */
object BackgroundDownloader {

    /**
     * One client shared by every download, created on first use.
     */
    private val client by lazy { OkHttpClient() }

    fun download(url: String, targetFile: File): Flow<DownloadState> = flow {
        emit(DownloadState.Idle)
        val partFile = File(targetFile.path + ".part")
        try {
            targetFile.parentFile?.mkdirs()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                val body = response.body ?: throw IOException("empty body for $url")
                val total = body.contentLength()
                body.byteStream().use { input ->
                    partFile.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        // -2 can never equal a computed percent, so the first chunk always emits a
                        // Progress.
                        var lastPercent = -2
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // Example: 2,500 of 10,000 bytes gives 25. An unknown length
                            // (contentLength -1) gives -1 on every chunk, so Progress(-1) is
                            // emitted only once. The Long product avoids overflow on large files.
                            val percent = if (total > 0) (done * 100 / total).toInt() else -1
                            if (percent != lastPercent) {
                                lastPercent = percent
                                emit(DownloadState.Progress(percent))
                            }
                        }
                    }
                }
            }
            // renameTo is not guaranteed to overwrite an existing file, so any old copy is removed
            // first.
            if (targetFile.exists()) targetFile.delete()
            if (!partFile.renameTo(targetFile)) throw IOException("cannot write $targetFile")
            emit(DownloadState.Success(targetFile))
        } catch (e: Throwable) {
            // Removes the partial file so that nothing incomplete stays beside the target, then
            // rethrows for the catch below.
            partFile.delete()
            throw e
        }
    }.catch { emit(DownloadState.Error(it)) }.flowOn(Dispatchers.IO)
}
