package com.dalvifen.core.crypto.storage

import com.dalvifen.core.crypto.keys.X25519KeyPair

/**
 * Stores and retrieves the backup keypair.
 */
interface BackupKeyStorage {
    /**
     * Store a backup keypair.
     * @return true if successful
     */
    suspend fun store(keyPair: X25519KeyPair): Boolean

    /**
     * Retrieve the backup keypair.
     * @return the keypair, or null if no key is stored
     */
    suspend fun get(): X25519KeyPair?

    /**
     * Delete the stored backup keypair.
     * @return true if deleted successfully
     */
    suspend fun delete(): Boolean

    /**
     * Check if a backup keypair exists in storage.
     */
    suspend fun hasKey(): Boolean
}
