/*
 * Sends two kinds of requests. getSignature posts a JSON body holding the file name to the
 * signature API and returns the reply only when busCode is "0"; any other code throws an Exception
 * carrying busMsg. uploadImage sends a file as the request body to a URL and headers the caller
 * supplies. Each API client is created on first use.
 */
package app.repository

import app.helper.ApiRequest
import app.network.DynamicRequestApi
import app.network.fetchSignature
import app.network.sendRequest
import app.network.SignatureApi
import com.evrovex.puzzle.helper.net.dto.SignatureDto
import network.ApiClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.io.File

class CommonRepository {

    /**
     * The signature API client is created on first use of signatureApi, not when the repository is
     * constructed.
     */
    val signatureApi: SignatureApi by lazy { ApiClient.getSignatureApi() }

    suspend fun getSignature(fileName: String): SignatureDto {
        val body = ApiRequest.buildJsonBody(mapOf(
            "fileName" to fileName
        ))

        val result = signatureApi.fetchSignature(body)
        // A reply with any busCode other than "0" is turned into an Exception holding busMsg, so
        // callers only receive replies that passed this check.
        if (result.busCode != "0") throw Exception(result.busMsg)
        return result
    }

    /**
     * Created on first access, like signatureApi; uploadImage is the only user shown.
     */
    val uploadApi: DynamicRequestApi by lazy { ApiClient.getUploadApi() }

    suspend fun uploadImage(uploadUrl: String, headers: Map<String, String>, file: File): ResponseBody {
        val body = RequestBody.create("image/*".toMediaTypeOrNull(), file)
        return uploadApi.sendRequest(uploadUrl, headers, body)
    }
}
