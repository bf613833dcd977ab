package com.dalvifen.core.crypto.encryption

/**
 * Локальное AEAD-шифрование полезной нагрузки бэкапа.
 *
 * Это не публичная модель протокола, а crypto seam для платформенных AES-GCM/AES-CBC фасадов,
 * чтобы shared backup flow не зависел от платформенных cipher API напрямую.
 */
interface BackupContentEncryptor {

    /**
     * Зашифровать данные ключом бэкапа.
     *
     * @param plaintext исходные данные
     * @param key AES-ключ (backupKey)
     * @return [version 1] + зашифрованные данные
     */
    fun encrypt(plaintext: ByteArray, key: ByteArray): ByteArray

    /**
     * Расшифровать данные ключом бэкапа.
     *
     * @param ciphertext [version 1] + зашифрованные данные
     * @param key AES-ключ (backupKey)
     * @return plaintext или null при ошибке/неверном теге
     */
    fun decrypt(ciphertext: ByteArray, key: ByteArray): ByteArray?
}
