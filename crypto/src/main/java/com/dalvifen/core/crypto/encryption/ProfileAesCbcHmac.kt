package com.dalvifen.core.crypto.encryption

import kotlin.text.encodeToByteArray
import okio.ByteString

private val HKDF_SALT = "dalvifen-profile-hkdf-salt-v1".encodeToByteArray()
private val ENC_KEY_INFO = "dalvifen-profile-aes-enc-v1".encodeToByteArray()
private val MAC_KEY_INFO = "dalvifen-profile-aes-mac-v1".encodeToByteArray()

private const val DERIVED_KEY_SIZE = 32
const val PROFILE_NONCE_SIZE = 16
private const val MAC_SIZE = 32
private const val AES_BLOCK_SIZE = 16

/**
 * Encrypts [plaintext] with AES-CBC and authenticates it with HMAC-SHA256:
 *   sharedSecret → HKDF-SHA256 → (encKey, macKey)
 *   encrypted  = AES-CBC(plaintext, encKey, nonce) with PKCS#5 padding
 *   authTag    = HMAC-SHA256(nonce + encrypted, macKey)
 *   ciphertext = encrypted + authTag  (authTag appended as last 32 bytes)
 * PKCS#5 padding is handled by the platform AES implementation.
 */
fun profileAesCbcHmacEncrypt(plaintext: ByteArray, sharedSecret: ByteArray, nonce: ByteArray): ByteArray {
    // The nonce is also the CBC IV, so it must be exactly one 16-byte AES block.
    require(nonce.size == PROFILE_NONCE_SIZE) { "nonce must be $PROFILE_NONCE_SIZE bytes" }

    val encKey = deriveKey(sharedSecret, ENC_KEY_INFO)
    val macKey = deriveKey(sharedSecret, MAC_KEY_INFO)
    try {
        // With PKCS#5 padding the output is always a whole number of blocks. For example, 20
        // plaintext bytes pad to 32, and adding the 32-byte tag gives 64 bytes.
        val encrypted = aesCbcEncrypt(plaintext = plaintext, key = encKey, iv = nonce)

        // The nonce is included in the MAC, so a tampered IV also fails verification.
        val mac = hmacSha256(nonce + encrypted, macKey)
        return encrypted + mac
    } finally {
        // Derived keys are zeroed on both the return and the exception paths.
        encKey.fill(0)
        macKey.fill(0)
    }
}

/**
 * MAC is verified via constant-time HMAC-SHA256 prior to AES-CBC decryption.
 * Returns null on a wrong nonce size, a too short ciphertext or MAC verification failure.
 */
fun profileAesCbcHmacDecrypt(ciphertext: ByteArray, sharedSecret: ByteArray, nonce: ByteArray): ByteArray? {
    // The shortest valid input is one padded block plus the tag: 16 + 32 = 48 bytes.
    if (nonce.size != PROFILE_NONCE_SIZE || ciphertext.size < AES_BLOCK_SIZE + MAC_SIZE) return null

    val encKey = deriveKey(sharedSecret, ENC_KEY_INFO)
    val macKey = deriveKey(sharedSecret, MAC_KEY_INFO)
    try {
        val encrypted = ciphertext.copyOfRange(0, ciphertext.size - MAC_SIZE)
        val macReceived = ciphertext.copyOfRange(ciphertext.size - MAC_SIZE, ciphertext.size)

        val macExpected = hmacSha256(nonce + encrypted, macKey)

        // Decryption runs only after the tag matches, so unauthenticated bytes never reach the
        // cipher.
        if (!constantTimeEquals(macReceived, macExpected)) return null
        return aesCbcDecrypt(ciphertext = encrypted, key = encKey, iv = nonce)
    } finally {
        encKey.fill(0)
        macKey.fill(0)
    }
}

/**
 * The encryption key and the MAC key come from the same secret but use different info labels, so
 * the two keys are independent.
 */
private fun deriveKey(sharedSecret: ByteArray, info: ByteArray): ByteArray {
    // HKDF extract: HMAC-SHA256 over sharedSecret keyed with HKDF_SALT
    val pseudoRandomKey = hmacSha256(sharedSecret, HKDF_SALT)
    try {
        return hkdfExpand(pseudoRandomKey, info, DERIVED_KEY_SIZE)
    } finally {
        pseudoRandomKey.fill(0)
    }
}

/**
 * Block i is HMAC(T(i-1) + info + i), with a one-byte counter starting at 1. For a length of 32,
 * one 32-byte block is enough and the loop runs once.
 */
private fun hkdfExpand(pseudoRandomKey: ByteArray, info: ByteArray, length: Int): ByteArray {
    val output = ByteArray(length)
    var t = ByteArray(0)
    var outputOffset = 0
    var i = 1
    while (outputOffset < length) {
        val block = hmacSha256(t + info + byteArrayOf(i.toByte()), pseudoRandomKey)
        val copyCount = minOf(block.size, length - outputOffset)
        block.copyInto(output, outputOffset, 0, copyCount)
        t = block
        outputOffset += copyCount
        i++
    }
    return output
}

private fun hmacSha256(data: ByteArray, key: ByteArray): ByteArray {
    val keyBytes = ByteString.of(*key)
    val dataBytes = ByteString.of(*data)
    return dataBytes.hmacSha256(keyBytes).toByteArray()
}

// Constant-time comparison: loop always runs full length, no early exit
private fun constantTimeEquals(a: ByteArray, b: ByteArray): Boolean {
    // A length mismatch leaks only the length, never the contents.
    if (a.size != b.size) return false
    var diff = 0
    for (i in a.indices) {
        diff = diff or (a[i].toInt() xor b[i].toInt())
    }
    return diff == 0
}
