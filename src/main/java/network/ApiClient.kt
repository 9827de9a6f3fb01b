/*
 * Lazily builds one shared Retrofit over a single OkHttp client and creates service proxies from
 * it. An address given through setBaseUrl wins over the system property, and setting it drops the
 * cached Retrofit so the next service call rebuilds with the new address.
 */
package network

import app.network.DynamicRequestApi
import app.network.ResourceApi
import app.network.SignatureApi
import app.network.WorkApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the four services on one Retrofit. The server's address is a setting: the system
 * property "puzzle.api.baseUrl" or setBaseUrl, ending in "/".
 */
object ApiClient {

    const val BASE_URL_PROPERTY = "puzzle.api.baseUrl"

    private var baseUrl: String? = null
    private var retrofit: Retrofit? = null

    /**
     * Built once and reused by every rebuilt Retrofit, so the timeouts stay 15 s to connect and 30
     * s to read.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    @Synchronized
    fun setBaseUrl(url: String) {
        baseUrl = url
        retrofit = null
    }

    @Synchronized
    private fun retrofit(): Retrofit {
        // With neither setBaseUrl nor the property set this throws before any service is created;
        // Retrofit also rejects an address that does not end in "/".
        val url = baseUrl ?: System.getProperty(BASE_URL_PROPERTY)
            ?: throw IllegalStateException("no server address: set $BASE_URL_PROPERTY")
        return retrofit ?: Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { retrofit = it }
    }

    fun getResourceApi(): ResourceApi = retrofit().create(ResourceApi::class.java)

    fun getSignatureApi(): SignatureApi = retrofit().create(SignatureApi::class.java)

    fun getWorkApi(): WorkApi = retrofit().create(WorkApi::class.java)

    fun getUploadApi(): DynamicRequestApi = retrofit().create(DynamicRequestApi::class.java)
}
