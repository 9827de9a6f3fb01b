package util

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UrlUtils {

    /**
     * The address of a resource image as a well-formed URL: spaces and other characters a URL may
     * not hold are percent-encoded. Text that is no http(s) address comes back as it is.
     */
    fun toUrl(address: String): String {
        return address.toHttpUrlOrNull()?.toString() ?: address
    }
}
