/*
 * Opens the system picker for images, or images and videos, and hands back a MediaItem for each
 * chosen file that has a path. Each call registers its own result callback, launches the picker,
 * and unregisters the callback once the result comes back.
 */
package helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import media.MediaItem
import java.util.concurrent.atomic.AtomicInteger

/**
 * Picks images from the device's gallery through the system picker and hands back their file
 * paths.
 */
object PhotoPicker {

    /** The picked images, in the order the picker gave them. */
    class Result(val selectedItems: ArrayList<MediaItem>)

    /**
     * Gives each registration a fresh key, e.g. photo_picker_1 then photo_picker_2, so two picks
     * never share a callback.
     */
    private val nextKey = AtomicInteger()

    /**
     * Opens the picker for up to [maxCount] images ([includeVideo] lets videos be picked too).
     * [onCancel] runs when the picker is closed without a pick, [onResult] with what was picked.
     */
    fun pick(
        activity: ComponentActivity,
        maxCount: Int,
        includeVideo: Boolean = false,
        onCancel: (() -> Unit)? = null,
        onResult: (Result) -> Unit
    ) {
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register(
            "photo_picker_" + nextKey.incrementAndGet(),
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            val data = result.data
            if (result.resultCode != Activity.RESULT_OK || data == null) {
                onCancel?.invoke()
                return@register
            }
            val uris = ArrayList<Uri>()
            val clip = data.clipData
            // Several picks arrive in clipData and a single one only in data; an OK result with
            // neither still reaches onResult, with an empty list.
            if (clip != null) {
                for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
            } else {
                data.data?.let { uris.add(it) }
            }
            val items = ArrayList<MediaItem>()
            // The cap comes before path lookup: with maxCount 3 and five picked, only the first
            // three are tried, and one without a path leaves two items.
            for (uri in uris.take(maxCount)) {
                val path = UriUtil.getPathFromUri(activity, uri) ?: continue
                items.add(MediaItem(path))
            }
            onResult(Result(items))
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(if (includeVideo) "*/*" else "image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        if (includeVideo) intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        launcher.launch(intent)
    }
}
