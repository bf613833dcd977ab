/*
 * Holds an Ed25519 public key and its private seed, with equality and hashing based on array
 * contents rather than array identity.
 */
package com.dalvifen.core.crypto.keys

data class Ed25519KeyPair(
    val publicKey: ByteArray,
    val privateSeed: ByteArray,
) {
    // Compares key bytes by content rather than by array reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as Ed25519KeyPair
        return publicKey.contentEquals(other.publicKey) && privateSeed.contentEquals(other.privateSeed)
    }

    /**
     * Combines both content hashes, so pairs that are equal under equals always hash alike.
     */
    override fun hashCode(): Int {
        var result = publicKey.contentHashCode()
        result = 31 * result + privateSeed.contentHashCode()
        return result
    }
}
