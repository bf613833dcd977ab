/*
 * Adapts the local account and profile stores to the domain account contract and converts stored
 * records to domain models on the way out. Each suspending operation runs its store calls on the
 * injected IO dispatcher. `observeAccount` only maps the source flow and adds no dispatcher switch
 * or error handling. `setActiveProfile` checks that the account exists, that the profile exists,
 * and that the profile belongs to the account before it writes anything.
 */
package com.dalvifen.core.data.account.repository

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.account.datasource.AccountLocalDataSource
import com.dalvifen.core.data.account.mapper.toDomainModel
import com.dalvifen.core.data.profile.datasource.ProfileLocalDataSource
import com.dalvifen.core.domain.account.model.Account
import com.dalvifen.core.domain.account.repository.AccountRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Implementation of the [AccountRepository] interface backed by the local
 * account and profile data sources.
 *
 * Failures are logged and reported as `null` or `false`; cancellation is rethrown.
 *
 * Example usage:
 * ```kotlin
 * // Get account by ID
 * val account = accountRepository.getAccountById(accountId)
 *
 * // Switch active profile
 * val success = accountRepository.setActiveProfile(accountId, profileId)
 *
 * // Delete account
 * val deleted = accountRepository.deleteAccount(accountId)
 * ```
 */
class DalviFenRepository(
    private val accountDataSource: AccountLocalDataSource,
    private val profileDataSource: ProfileLocalDataSource,
    private val dispatcherProvider: DispatcherProvider
) : AccountRepository {

    private val logger = Logger.withTag("DalviFenRepository")

    override suspend fun getAccountById(accountId: Uuid): Account? {
        return try {
            // Any exception thrown inside this block reaches the catch clauses below.
            withContext(dispatcherProvider.io) {
                accountDataSource.getAccountById(accountId)?.toDomainModel()
            }
        } catch (e: CancellationException) {
            // `CancellationException` is itself an `Exception`, so without this clause the generic
            // catch would swallow the cancellation and return null.
            throw e
        } catch (e: Exception) {
            logger.e("Failed to get account: $accountId", e)
            null
        }
    }

    override fun observeAccount(accountId: Uuid): Flow<Account?> {
        return accountDataSource.observeAccount(accountId)
            .map { it?.toDomainModel() }
    }

    override suspend fun setActiveProfile(accountId: Uuid, profileId: Uuid): Boolean {
        return try {
            withContext(dispatcherProvider.io) {
                val account = accountDataSource.getAccountById(accountId)
                if (account == null) {
                    logger.e { "Account not found: $accountId" }
                    // Leaving with `return@withContext` makes false the result of the block and
                    // therefore of the function.
                    return@withContext false
                }

                val profile = profileDataSource.getProfileById(profileId)
                if (profile == null) {
                    logger.e { "Profile not found: $profileId" }
                    return@withContext false
                }

                // For example, a profile that exists but is stored under a different account ends
                // here with false, and no write happens.
                if (profile.accountId != accountId) {
                    logger.e {
                        "Profile $profileId " +
                            "does not belong to account $accountId"
                    }
                    return@withContext false
                }

                // This write runs only after all three checks pass. The reads and this write are
                // separate store calls.
                accountDataSource.setActiveProfile(accountId, profileId)
                true
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e("Failed to set active profile for account: $accountId", e)
            false
        }
    }

    override suspend fun deleteAccount(accountId: Uuid): Boolean {
        return try {
            withContext(dispatcherProvider.io) {
                // A missing account gives false, so deleting the same id twice returns true and
                // then false.
                val existing = accountDataSource.getAccountById(accountId) ?: return@withContext false
                accountDataSource.deleteAccount(existing.id)
                true
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e("Failed to delete account: $accountId", e)
            false
        }
    }

}
