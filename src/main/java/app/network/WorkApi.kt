package app.network

import com.evrovex.puzzle.helper.net.dto.SaveWorkResultDto
import com.evrovex.puzzle.helper.net.dto.WorkUUIDDto

import retrofit2.http.Body
import retrofit2.http.POST

import okhttp3.RequestBody

/**
 * Both work endpoints take a prebuilt body and return their DTO.
 */
interface WorkApi {

    @POST("api/work/save")
    suspend fun saveWork(@Body request: RequestBody): SaveWorkResultDto

    @POST("api/work/uuid")
    suspend fun fetchWorkUuid(@Body request: RequestBody): WorkUUIDDto
}
