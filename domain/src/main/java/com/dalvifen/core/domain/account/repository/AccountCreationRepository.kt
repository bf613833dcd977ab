package com.dalvifen.core.domain.account.repository

import com.dalvifen.core.common.Uuid

/**
 * Interface for creating Accounts.
 */
interface AccountCreationRepository {
    /**
     * Creates a new Account with the given ID.
     * @return Whether the account was created
     */
    suspend fun createAccount(accountId: Uuid): Boolean
}
