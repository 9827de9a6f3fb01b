/*
 * A picker background keyed by id; its itemType lets a multi-type list adapter choose a row
 * layout, and its local file location comes from id alone.
 */
package model

import android.content.Context
import app.helper.ResourceFileManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.File

/**
 * A background in the picker: type 1 is a downloadable texture, type 2 the custom-background
 * entry. resImg is the image's address, known once its download info is fetched.
 */
class BackgroundItem(
    val id: String,
    val name: String,
    val thumbUrl: String,
    override val itemType: Int
) : MultiItemEntity {
    var resImg: String = ""

    fun getLocalFile(context: Context): File = ResourceFileManager.getBackgroundFileById(context, id)
}
