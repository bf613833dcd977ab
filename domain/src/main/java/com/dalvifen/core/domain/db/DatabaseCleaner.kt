package com.dalvifen.core.domain.db

/**
 * Clears all user data from the database
 */
interface DatabaseCleaner {
    /**
     * Suspends until everything is deleted; run before logout completes.
     */
    suspend fun clearAllData()
}
