/*
 * Retrofit interface with two suspending POST calls, one that saves a work and one that fetches a
 * work UUID, each taking a caller-built body.
 */
package app.network;

import com.evrovex.puzzle.helper.net.dto.SaveWorkResultDto;
import com.evrovex.puzzle.helper.net.dto.WorkUUIDDto;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.POST;

import okhttp3.RequestBody;

public interface WorkApi {

    @POST("api/work/save")
    Object saveWork(@Body RequestBody request, Continuation<? super SaveWorkResultDto> continuation);

    @POST("api/work/uuid")
    Object fetchWorkUuid(@Body RequestBody request, Continuation<? super WorkUUIDDto> continuation);
}
