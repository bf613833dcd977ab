package com.dalvifen.core.crypto.storage

/**
 * Platform-specific secure storage for the MFA shared secret.
 *
 * The "pending" methods stage a secret before it becomes the active one.
 */
interface MfaSecretStorage {
    /**
     * Stages the secret without replacing the active one; true means it was saved.
     */
    suspend fun storePending(secret: String): Boolean

    /**
     * Promotes the pending secret to active.
     */
    suspend fun promotePending(): Boolean

    /**
     * Removes any staged secret.
     */
    suspend fun deletePending(): Boolean

    /**
     * Returns the active secret, or null when none is stored.
     */
    suspend fun get(): String?

    suspend fun delete(): Boolean

    suspend fun hasSecret(): Boolean
}
