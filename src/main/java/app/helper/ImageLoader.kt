package app.helper

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageLoader {
    // Glide's get() blocks, so the load runs off the main thread
    suspend fun loadBitmapFromLocal(context: Context, path: String, size: Size): Bitmap {
        return withContext(Dispatchers.IO) {
            // Loads at size's width and height; a failed load makes get() throw to the caller.
            Glide.with(context).asBitmap().load(path).submit(size.width, size.height).get()
        }
    }
}
