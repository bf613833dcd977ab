package com.dalvifen.core.crypto.backup

import com.dalvifen.core.crypto.keys.X25519KeyPair

/**
 * Генератор stateless authHash.
 *
 * authHash = Base64UrlSafe(SHA-256(privateKey + "dalvifen-backup-auth-hash-v1"))
 *
 * Derived из переданного keypair.
 */
interface BackupAuthHashGenerator {

    fun generate(keyPair: X25519KeyPair): String
}
