/*
 * Encrypts data for a recipient public key and decrypts a payload with a private key; both
 * operations may return null.
 */
package com.dalvifen.core.crypto.encryption

interface ProfileEncryptor {
    fun encrypt(
        data: ByteArray,
        recipientPublicKey: ByteArray,
    ): EncryptedPayload?

    fun decrypt(
        payload: EncryptedPayload,
        privateKey: ByteArray,
    ): ByteArray?
}
