/*
 * Hashes the UTF-8 bytes of a string with MessageDigest.
 */
package com.xw.callshow.supershow.util

import java.security.MessageDigest

/**
 * MD5 digest as 32 lower-case hex digits.
 */
object MD5 {
    @JvmStatic
    fun md5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val builder = StringBuilder(digest.size * 2)
        for (b in digest) {
            // and 0xff turns a byte such as -1 into 255, so %02x prints "ff" without a sign.
            builder.append(String.format("%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }
}
