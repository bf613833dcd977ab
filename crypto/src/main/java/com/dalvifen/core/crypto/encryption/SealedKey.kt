/*
 * Holds the four byte arrays of a sealed key and replaces the data-class equality, which would
 * compare the arrays by reference, with comparison by content.
 */
package com.dalvifen.core.crypto.encryption

import kotlinx.serialization.Serializable

/**
 * 임시 공개 키, 암호화된 키, nonce, MAC으로 이루어진 봉인된 키.
 */
@Serializable
data class SealedKey(
    val ephemeralPublicKey: ByteArray,
    val encryptedKey: ByteArray,
    val nonce: ByteArray,
    val mac: ByteArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SealedKey) return false

        // Two keys are equal only when all four arrays match byte for byte.
        return ephemeralPublicKey.contentEquals(other.ephemeralPublicKey) &&
            encryptedKey.contentEquals(other.encryptedKey) &&
            nonce.contentEquals(other.nonce) &&
            mac.contentEquals(other.mac)
    }

    override fun hashCode(): Int {
        // Combines content hashes in the same order, so keys that are equal by content also hash
        // equally.
        var result = ephemeralPublicKey.contentHashCode()
        result = 31 * result + encryptedKey.contentHashCode()
        result = 31 * result + nonce.contentHashCode()
        result = 31 * result + mac.contentHashCode()
        return result
    }
}
