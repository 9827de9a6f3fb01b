/*
 * Models one download's states as a closed hierarchy, so a when over them needs no else branch.
 * Idle is a single shared object.
 */
package download

import java.io.File

/**
 * The states of one file download, in the order BackgroundDownloader emits them.
 */
sealed class DownloadState {
    object Idle : DownloadState()

    /** progress is 0..100, or -1 while the size is unknown. */
    data class Progress(val progress: Int) : DownloadState()

    data class Success(val file: File) : DownloadState()

    data class Error(val exception: Throwable) : DownloadState()
}
