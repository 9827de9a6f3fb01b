package app.network

import com.evrovex.puzzle.helper.net.dto.SignatureDto

import retrofit2.http.Body
import retrofit2.http.POST

import okhttp3.RequestBody

interface SignatureApi {

    /**
     * Posts the prebuilt body; the SignatureDto is returned.
     */
    @POST("common/obs/signature")
    suspend fun fetchSignature(@Body request: RequestBody): SignatureDto
}
