/*
 * Mutable font record with every field starting empty; its local file location is derived from
 * fontId alone, so fontId must be set first.
 */
package model

import android.content.Context
import app.helper.ResourceFileManager
import java.io.File

/**
 * A font in the font list. url is the address of its zip, known once its download info is
 * fetched.
 */
class FontSpec {
    var fontId: String = ""
    var fontKey: String = ""
    var fontName: String = ""
    var thumbImg: String = ""
    var fontMd5: String = ""
    var url: String = ""

    fun getFontFile(context: Context): File = ResourceFileManager.getFontFileById(context, fontId)
}
