package app.repository

import app.helper.ApiRequest
import app.network.WorkApi
import app.network.fetchWorkUuid
import app.network.saveWork
import com.evrovex.puzzle.helper.net.dto.SaveWorkResultDto
import network.ApiClient

class TemplateRepository {

    private val apiLazy = lazy { ApiClient.getOrderApi() }

    val api: WorkApi by apiLazy

    suspend fun getWorkUUID(uid: String): String {
        val body = ApiRequest.buildEncryptedRequest(mapOf(
            "uid" to uid
        ))
        val result = api.fetchWorkUuid(body)
        // Any busCode other than "0" aborts with busMsg as the exception message.
        if (result.busCode != "0") throw Exception(result.busMsg)
        // A success response without data throws NullPointerException here.
        return result.data!!.workId
    }

    /**
     * Nothing is returned; success is signalled only by not throwing.
     */
    suspend fun save(map: Map<String, Any>) {
        val body = ApiRequest.buildEncryptedRequest(map)
        val result: SaveWorkResultDto = api.saveWork(body)
        if (result.busCode != "0") throw Exception(result.busMsg)
    }
}
