/*
 * Reads a template id out of the router's argument JSON and counts a template's photo frames.
 */
package app.helper

import app.canvas.PhotoFrameModel
import app.canvas.TemplateInfo
import org.json.JSONObject

object TemplateUtil {

    /** The template id in the router's arguments: {"templateData": {"templateId": …}}. */
    fun getTemplateId(arguments: String): String {
        // Throws JSONException when the text is not JSON or either key is missing. getString turns
        // a numeric templateId into text.
        return JSONObject(arguments).getJSONObject("templateData").getString("templateId")
    }

    /** How many photos the template takes: its photo frames, which the picked photos fill. */
    fun countImageItems(template: TemplateInfo): Int {
        // Counts by type, so other kinds of elements in data add nothing.
        return template.data.count { it is PhotoFrameModel }
    }
}
