/*
 * Mutable filter record whose fields all start empty; itemType is fixed at 0 so a mixed list can
 * tell filters from TagItem headers, which report 1.
 */
package model

import android.content.Context
import app.helper.ResourceFileManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.File

/**
 * A filter in the filter list (item type 0, after its tag's header). resImg is the address of
 * the filter image, known once its download info is fetched.
 */
class Filter : MultiItemEntity {
    var id: String = ""
    var name: String = ""
    var labelColor: String = ""
    var thumbImg: String = ""
    var tagId: String = ""
    var resImg: String = ""

    override val itemType: Int
        get() = 0

    /**
     * The file location comes from id alone, so id must be set before this is asked.
     */
    fun getFilterFile(context: Context): File = ResourceFileManager.getFilterFileById(context, id)
}
