package app.helper

import java.util.UUID

object UuidUtil {

    /** A random id of the given number of hex digits (at most 32). */
    fun generateUuid(length: Int): String {
        // Takes a random UUID with its dashes removed, which leaves 32 hex digits. substring
        // throws for a length above 32 or below 0.
        return UUID.randomUUID().toString().replace("-", "").substring(0, length)
    }
}
