/*
 * Picks a user-facing message from a Throwable, falling back when the message is null or blank.
 */
package app.util

object ErrorMessageUtil {

    /** The error's own message, or fallback when it has none. */
    fun buildMessage(error: Throwable, fallback: String): String {
        val message = error.message
        return if (message.isNullOrBlank()) fallback else message
    }
}
