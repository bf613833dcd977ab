/*
 * Returns the 32-byte SHA-256 digest of a byte array through Okio.
 */
package com.dalvifen.core.crypto.hash

import okio.ByteString.Companion.toByteString

internal fun zeroSha256(data: ByteArray): ByteArray = data.toByteString().sha256().toByteArray()
