/*
 * Retrofit interface that sends a PUT to a full URL given on each call, with caller-supplied
 * headers and a raw body, and suspends until the unparsed response body is returned.
 */
package app.network;

import java.util.Map;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface DynamicRequestApi {

    @PUT
    Object sendRequest(
            @Url String url,
            @HeaderMap Map<String, String> headers,
            @Body RequestBody body,
            Continuation<? super ResponseBody> continuation
    );

}
