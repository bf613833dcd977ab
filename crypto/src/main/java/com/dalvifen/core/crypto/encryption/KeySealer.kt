package com.dalvifen.core.crypto.encryption

/**
 * Sealed-box шифрование ключа для получателя: получатель расшифровывает
 * собственным приватным ключом.
 */
interface KeySealer {

    /**
     * Зашифровать ключ для заданного публичного ключа.
     *
     * @param key ключ для шифрования (backupKey, deviceKey и т.д.)
     * @param recipientPublicKey публичный ключ получателя
     * @return [SealedKey] — контейнер с зашифрованным ключом
     */
    fun seal(key: ByteArray, recipientPublicKey: ByteArray): SealedKey

    /**
     * Расшифровать ключ в sealed-контейнере.
     *
     * @param sealedKey контейнер с зашифрованным ключом
     * @param recipientPrivateKey приватный ключ получателя
     * @return расшифрованный ключ или null при ошибке
     */
    fun open(sealedKey: SealedKey, recipientPrivateKey: ByteArray): ByteArray?
}
