package app.helper

import android.content.Context
import app.canvas.BackgroundElement
import app.canvas.ImageElement
import app.canvas.StickerModel
import java.io.File
import java.security.MessageDigest

/**
 * Where each downloaded resource lives on disk: one folder per kind under the app's files, each
 * file named by the resource's id (or, for template images, by a hash of the address). The
 * getters that take a model return null when the model names no remote resource.
 */
object ResourceFileManager {

    /**
     * Every getter goes through here, so asking for a path also creates that kind's folder under
     * filesDir. The caller can then write the file at once.
     */
    private fun dir(context: Context, kind: String): File {
        val dir = File(context.filesDir, "res/$kind")
        dir.mkdirs()
        return dir
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes, two digits per byte and 32 in all. A negative
     * byte such as -1 formats as ff, since %x treats a Byte as unsigned.
     */
    private fun md5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    fun getImageFile(context: Context, element: ImageElement): File? {
        if (element.url.isBlank()) return null
        // Takes the extension from the address's last path segment. For example, an address ending
        // in /img/photo.png gives photo.png, then png, then the name <md5>.png. One ending in
        // /img/photo has no dot and gets the bare 32-digit hash.
        val extension = element.url.substringAfterLast('/').substringAfterLast('.', "")
        val name = if (extension.isEmpty()) md5(element.url) else md5(element.url) + "." + extension
        return File(dir(context, "image"), name)
    }

    fun getImageFileById(context: Context, fileName: String): File {
        return File(dir(context, "image"), fileName)
    }

    fun getFilterFile(context: Context, filterId: String, url: String): File? {
        // The address only decides whether a path is returned. The name comes from the id alone,
        // so two addresses with one id share a file.
        if (filterId.isBlank() || url.isBlank()) return null
        return getFilterFileById(context, filterId)
    }

    fun getFilterFileById(context: Context, filterId: String): File {
        return File(dir(context, "filter"), filterId)
    }

    fun getStickerFile(context: Context, model: StickerModel): File? {
        // The sticker's name is the file name, so stickers that share a name share a file.
        if (model.name.isBlank() || model.url.isBlank()) return null
        return getStickerFileById(context, model.name)
    }

    fun getStickerFileById(context: Context, stickerId: String): File {
        return File(dir(context, "sticker"), stickerId)
    }

    fun getBackgroundFile(context: Context, element: BackgroundElement): File? {
        // The background's cachePath, not its address, names the file.
        if (element.cachePath.isBlank() || element.url.isBlank()) return null
        return getBackgroundFileById(context, element.cachePath)
    }

    fun getBackgroundFileById(context: Context, bgId: String): File {
        return File(dir(context, "background"), bgId)
    }

    fun getFontZipFile(context: Context, fontId: String, url: String): File? {
        if (fontId.isBlank() || url.isBlank()) return null
        // A font's zip and its extracted file sit side by side in the font folder as <id>.zip and
        // <id>.ttf.
        return File(dir(context, "font"), "$fontId.zip")
    }

    fun getFontFile(context: Context, fontId: String, url: String): File? {
        if (fontId.isBlank() || url.isBlank()) return null
        return getFontFileById(context, fontId)
    }

    /**
     * The ById forms skip the blank checks and always return a path, for callers that already hold
     * the id.
     */
    fun getFontFileById(context: Context, fontId: String): File {
        return File(dir(context, "font"), "$fontId.ttf")
    }

    /**
     * Template data is stored as <id>.json in its own folder.
     */
    fun getTemplateFileById(context: Context, templateId: String): File {
        return File(dir(context, "template"), "$templateId.json")
    }
}
