package edu.melvora.swant.baselib.util

import java.security.MessageDigest

object MD5Utils {
    /**
     * The MD5 of the UTF-8 text as 32 lower-case hex digits; null counts as "".
     */
    fun encrypt(text: String?): String =
        MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
