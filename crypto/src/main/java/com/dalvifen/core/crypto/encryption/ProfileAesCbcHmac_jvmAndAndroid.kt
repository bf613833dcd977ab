/*
 * Runs AES in CBC mode with PKCS#5 padding through the javax.crypto Cipher API, creating a new
 * Cipher for each call from a raw key and IV.
 */
package com.dalvifen.core.crypto.encryption

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

private const val AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding"
private const val AES_ALGORITHM = "AES"

fun aesCbcEncrypt(plaintext: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
    val cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION)
    // The key length picks the AES variant, so the 32-byte HKDF keys from profileAesCbcHmac give
    // AES-256, and the IV must be 16 bytes.
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, AES_ALGORITHM), IvParameterSpec(iv))
    return cipher.doFinal(plaintext)
}

fun aesCbcDecrypt(ciphertext: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
    val cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION)
    // doFinal throws if the padding is bad or the input length is not a multiple of 16.
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, AES_ALGORITHM), IvParameterSpec(iv))
    return cipher.doFinal(ciphertext)
}
