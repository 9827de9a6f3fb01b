package app.network

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Url

import okhttp3.RequestBody
import okhttp3.ResponseBody

interface DynamicRequestApi {

    /**
     * There is no fixed path. The caller supplies the full target URL and every header.
     */
    @PUT
    suspend fun sendRequest(
            @Url url: String,
            @HeaderMap headers: Map<String, String>,
            @Body body: RequestBody
    ): ResponseBody

}
