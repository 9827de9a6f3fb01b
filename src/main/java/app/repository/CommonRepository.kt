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
     * The account API client is created on first use of commonApi, not when the repository is
     * constructed.
     */
    private val commonApiLazy = lazy { ApiClient.getAccountApi() }

    val commonApi: SignatureApi by commonApiLazy

    suspend fun getSignature(fileName: String): SignatureDto {
        val body = ApiRequest.buildEncryptedRequest(mapOf(
            "fileName" to fileName
        ))

        val result = commonApi.fetchSignature(body)
        // Any busCode other than "0" counts as failure and is raised with the server's busMsg as
        // the message.
        if (result.busCode != "0") throw Exception(result.busMsg)
        return result
    }

    private val uploadApiLazy = lazy { ApiClient.getUploadService() }

    val uploadApi: DynamicRequestApi by uploadApiLazy

    suspend fun uploadImage(name: String, map: Map<String, String>, file: File): ResponseBody {
        val body = RequestBody.create("image/*".toMediaTypeOrNull(), file)
        return uploadApi.sendRequest(name, map, body)
    }
}
