/*
 * Sends work requests as JSON bodies: one asks for a work id for a user id, the other saves a map
 * the caller builds. Both throw an Exception with busMsg when busCode is not "0", and the WorkApi
 * client is created on first use.
 */
package app.repository

import app.helper.ApiRequest
import app.network.WorkApi
import app.network.fetchWorkUuid
import app.network.saveWork
import com.evrovex.puzzle.helper.net.dto.SaveWorkResultDto
import network.ApiClient

class TemplateRepository {

    val api: WorkApi by lazy { ApiClient.getWorkApi() }

    suspend fun getWorkUUID(uid: String): String {
        val body = ApiRequest.buildJsonBody(mapOf(
            "uid" to uid
        ))
        val result = api.fetchWorkUuid(body)
        if (result.busCode != "0") throw Exception(result.busMsg)
        // data!! throws a NullPointerException if a reply with busCode "0" carries no data.
        return result.data!!.workId
    }

    /**
     * Returns nothing on success; the reply is used only for its busCode check.
     */
    suspend fun save(map: Map<String, Any>) {
        val body = ApiRequest.buildJsonBody(map)
        val result: SaveWorkResultDto = api.saveWork(body)
        if (result.busCode != "0") throw Exception(result.busMsg)
    }
}
