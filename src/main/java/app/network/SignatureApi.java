/*
 * Retrofit interface that POSTs a request body to common/obs/signature and suspends until a
 * SignatureDto is returned.
 */
package app.network;

import com.evrovex.puzzle.helper.net.dto.SignatureDto;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.POST;

import okhttp3.RequestBody;

public interface SignatureApi {

    @POST("common/obs/signature")
    Object fetchSignature(@Body RequestBody request, Continuation<? super SignatureDto> continuation);
}
