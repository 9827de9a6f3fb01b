/*
 * Mutable sticker record; sourceId starts at 0, and the local file comes from id alone.
 */
package model

import android.content.Context
import app.helper.ResourceFileManager
import java.io.File

/**
 * A sticker of a brand: url is its image's address, sourceId its discolor flag.
 */
class StickerItem {
    var id: String = ""
    var url: String = ""
    var sourceId: Int = 0

    fun getStickerFile(context: Context): File = ResourceFileManager.getStickerFileById(context, id)
}
