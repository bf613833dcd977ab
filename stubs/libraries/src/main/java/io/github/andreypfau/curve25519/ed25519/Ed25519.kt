// Stand-in for the unserved curve25519-kotlin library (io.github.andreypfau:curve25519-kotlin):
// only the Ed25519 members that crypto calls, handing the RFC 8032 arithmetic on to BouncyCastle.
package io.github.andreypfau.curve25519.ed25519

import org.bouncycastle.math.ec.rfc8032.Ed25519 as Rfc8032

object Ed25519 {
    /** Builds the signing key from a 32-byte RFC 8032 private key (seed). */
    fun keyFromSeed(seed: ByteArray): Ed25519PrivateKey = Ed25519PrivateKey(seed)
}

class Ed25519PrivateKey internal constructor(seed: ByteArray) {
    private val seed = seed.copyOf()

    init {
        require(seed.size == Rfc8032.SECRET_KEY_SIZE) { "Ed25519 seed must be ${Rfc8032.SECRET_KEY_SIZE} bytes" }
    }

    fun publicKey(): Ed25519PublicKey {
        val publicKey = ByteArray(Rfc8032.PUBLIC_KEY_SIZE)
        Rfc8032.generatePublicKey(seed, 0, publicKey, 0)
        return Ed25519PublicKey(publicKey)
    }

    /** Returns the 64-byte signature of [message]. */
    fun sign(message: ByteArray): ByteArray {
        val signature = ByteArray(Rfc8032.SIGNATURE_SIZE)
        Rfc8032.sign(seed, 0, message, 0, message.size, signature, 0)
        return signature
    }
}

class Ed25519PublicKey(bytes: ByteArray) {
    private val bytes = bytes.copyOf()

    init {
        require(bytes.size == Rfc8032.PUBLIC_KEY_SIZE) { "Ed25519 public key must be ${Rfc8032.PUBLIC_KEY_SIZE} bytes" }
    }

    fun toByteArray(): ByteArray = bytes.copyOf()

    /** False for a bad or malformed signature; never throws for one. */
    fun verify(message: ByteArray, signature: ByteArray): Boolean =
        signature.size == Rfc8032.SIGNATURE_SIZE &&
            Rfc8032.verify(signature, 0, bytes, 0, message, 0, message.size)
}
