// Stand-in for the app's backend server (no such server can be had): random values, Base64,
// Ed25519 checks over the client's signed message layouts, and RFC 6238 TOTP codes.
package com.dalvifen.stub.backend

import org.bouncycastle.math.ec.rfc8032.Ed25519
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object StubCrypto {
    private val random = SecureRandom()
    private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
    const val TOTP_STEP_MILLIS = 30_000L

    fun randomBytes(size: Int): ByteArray = ByteArray(size).also(random::nextBytes)

    /** An unguessable URL-safe string, used for bearer tokens, temp URLs and file names. */
    fun token(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(32))

    fun digits(count: Int): String = (1..count).joinToString("") { random.nextInt(10).toString() }

    fun b64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    /** Standard Base64 of exactly [size] bytes, else null; a '+' that arrived as a space is restored. */
    fun unb64(text: String?, size: Int): ByteArray? =
        runCatching { Base64.getDecoder().decode(text!!.trim().replace(' ', '+')) }.getOrNull()?.takeIf { it.size == size }

    fun verify(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean =
        runCatching { Ed25519.verify(signature, 0, publicKey, 0, message, 0, message.size) }.getOrDefault(false)

    /** 0x19 ‖ "ZeroAuth" ‖ 0x01 ‖ nonce ‖ public key, as the client signs it. */
    fun authMessage(nonce: ByteArray, publicKey: ByteArray): ByteArray =
        byteArrayOf(0x19) + "ZeroAuth".encodeToByteArray() + byteArrayOf(1) + nonce + publicKey

    /** 0x19 ‖ "ZeroAuthRecovery" ‖ 0x02 ‖ nonce ‖ recovery key ‖ new device key, as the client signs it. */
    fun recoveryMessage(nonce: ByteArray, recoveryKey: ByteArray, deviceKey: ByteArray): ByteArray =
        byteArrayOf(0x19) + "ZeroAuthRecovery".encodeToByteArray() + byteArrayOf(2) + nonce + recoveryKey + deviceKey

    fun base32(bytes: ByteArray): String = buildString {
        var buffer = 0
        var bits = 0
        for (b in bytes) {
            buffer = (buffer shl 8) or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                bits -= 5
                append(BASE32[(buffer shr bits) and 31])
            }
        }
        if (bits > 0) append(BASE32[(buffer shl (5 - bits)) and 31])
    }

    private fun base32Decode(text: String): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in text.uppercase().filter { it != '=' && it != ' ' }) {
            buffer = (buffer shl 5) or BASE32.indexOf(c).also { require(it >= 0) { "not Base32" } }
            bits += 5
            if (bits >= 8) {
                bits -= 8
                out.write((buffer shr bits) and 0xFF)
            }
        }
        return out.toByteArray()
    }

    /** RFC 6238 code for time step [step]: HMAC-SHA1, 6 digits. */
    fun totp(secret: String, step: Long): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(base32Decode(secret), "HmacSHA1")) }
        val hash = mac.doFinal(ByteArray(8) { i -> (step ushr (56 - 8 * i)).toByte() })
        val offset = hash.last().toInt() and 0x0F
        val value = ((hash[offset].toInt() and 0x7F) shl 24) or ((hash[offset + 1].toInt() and 0xFF) shl 16) or
            ((hash[offset + 2].toInt() and 0xFF) shl 8) or (hash[offset + 3].toInt() and 0xFF)
        return (value % 1_000_000).toString().padStart(6, '0')
    }

    /** The time step (now ±1) whose code equals [code], or null. */
    fun matchingStep(secret: String, code: String, nowMillis: Long): Long? {
        val current = nowMillis / TOTP_STEP_MILLIS
        return (current - 1..current + 1).firstOrNull { totp(secret, it) == code.trim() }
    }
}
