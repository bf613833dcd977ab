package com.dalvifen.core.domain.account.repository

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.account.model.Account
import kotlinx.coroutines.flow.Flow

/**
 * Repository interface for Account operations.
 */
interface AccountRepository {
    /**
     * Retrieves an account by its ID.
     */
    suspend fun getAccountById(accountId: Uuid): Account?
    
    /**
     * Observes changes to an account.
     */
    fun observeAccount(accountId: Uuid): Flow<Account?>

    /**
     * Sets the active profile for an account.
    */
    suspend fun setActiveProfile(accountId: Uuid, profileId: Uuid): Boolean

    /**
     * Deletes an account by its ID.
    */
    suspend fun deleteAccount(accountId: Uuid): Boolean
}
