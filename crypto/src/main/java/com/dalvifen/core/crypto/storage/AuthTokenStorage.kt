package com.dalvifen.core.crypto.storage

/**
 * Stores and retrieves serialized auth tokens.
 */
interface AuthTokenStorage {
    /**
     * Store serialized auth tokens.
     * @return true if successful
     */
    suspend fun store(serializedTokens: String): Boolean

    /**
     * Retrieve stored serialized auth tokens.
     * @return serialized tokens, or null if not found
     */
    suspend fun get(): String?

    /**
     * Delete stored auth tokens.
     * @return true if deleted successfully
     */
    suspend fun delete(): Boolean

    /**
     * Check if auth tokens are stored.
     */
    suspend fun hasTokens(): Boolean
}
