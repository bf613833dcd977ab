package com.dalvifen.core.crypto.encoding

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Centralized Base64 encode/decode for the whole project.
 *
 * Keeps `Base64.Default` / `Base64.UrlSafe` usage in one place.
 */
@OptIn(ExperimentalEncodingApi::class)
object Base64Codec {
    fun encode(data: ByteArray): String = Base64.Default.encode(data)

    fun decode(data: String): ByteArray = Base64.Default.decode(data)

    /**
     * UrlSafe uses '-' and '_' instead of '+' and '/', so output from encode and encodeUrlSafe is
     * not interchangeable.
     */
    fun encodeUrlSafe(data: ByteArray): String = Base64.UrlSafe.encode(data)

    fun decodeUrlSafe(data: String): ByteArray = Base64.UrlSafe.decode(data)
}
