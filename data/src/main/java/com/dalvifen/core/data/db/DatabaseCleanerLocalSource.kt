/*
 * Declares suspend operations that clear all stored data, or data keyed by an account id or
 * profile id.
 */
package com.dalvifen.core.data.db

interface DatabaseCleanerLocalSource {
    suspend fun clearAllData()
    suspend fun clearAccountData(accountId: String)
    suspend fun clearProfileData(profileId: String)
}
