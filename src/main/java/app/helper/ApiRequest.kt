/*
 * Turns a parameter map into a JSON request body for the network calls.
 */
package app.helper

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object ApiRequest {

    /** The parameters as a JSON object body. */
    fun buildJsonBody(params: Map<String, Any>): RequestBody {
        // Makes a new Gson on each call, which serializes values by their runtime types. The body
        // is tagged application/json with UTF-8, the charset toRequestBody encodes in.
        return Gson().toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType())
    }
}
