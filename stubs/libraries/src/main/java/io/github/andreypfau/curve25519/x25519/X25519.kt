// Stand-in for the unserved curve25519-kotlin library (io.github.andreypfau:curve25519-kotlin):
// only the X25519 members that crypto calls, handing the RFC 7748 arithmetic on to BouncyCastle.
package io.github.andreypfau.curve25519.x25519

import org.bouncycastle.math.ec.rfc7748.X25519 as Rfc7748

object X25519 {
    /** Multiplies the base point by the 32-byte [scalar]: the public key of that private key. */
    fun x25519(scalar: ByteArray): ByteArray {
        require(scalar.size == Rfc7748.SCALAR_SIZE) { "X25519 scalar must be ${Rfc7748.SCALAR_SIZE} bytes" }
        val result = ByteArray(Rfc7748.POINT_SIZE)
        Rfc7748.scalarMultBase(scalar, 0, result, 0)
        return result
    }

    /** Multiplies [point] by [scalar] (Diffie-Hellman); throws [IllegalStateException] on a low-order point. */
    fun x25519(scalar: ByteArray, point: ByteArray): ByteArray {
        require(scalar.size == Rfc7748.SCALAR_SIZE) { "X25519 scalar must be ${Rfc7748.SCALAR_SIZE} bytes" }
        require(point.size == Rfc7748.POINT_SIZE) { "X25519 point must be ${Rfc7748.POINT_SIZE} bytes" }
        val result = ByteArray(Rfc7748.POINT_SIZE)
        check(Rfc7748.calculateAgreement(scalar, 0, point, 0, result, 0)) { "X25519 low-order point" }
        return result
    }
}
