/*
 * Creates a local account record for an id on the IO dispatcher and reports the outcome as a
 * Boolean instead of throwing. If the id is already present, it returns false without writing;
 * otherwise it inserts one record with no active profile. Cancellation propagates, and other
 * exceptions are logged and return false.
 */
package com.dalvifen.core.data.account.repository

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.time.TimeProvider
import com.dalvifen.core.data.account.datasource.AccountLocalDataSource
import com.dalvifen.core.data.account.model.AccountDataModel
import com.dalvifen.core.domain.account.repository.AccountCreationRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/**
 * [AccountCreationRepository] implemented with a local [AccountLocalDataSource].
 */
internal class DalviFenCreationRepository(
    private val accountDataSource: AccountLocalDataSource,
    private val dispatcherProvider: DispatcherProvider,
    private val timeProvider: TimeProvider,
) : AccountCreationRepository {

    private val logger = Logger.withTag("DalviFenCreationRepository")

    override suspend fun createAccount(accountId: Uuid): Boolean = try {
        withContext(dispatcherProvider.io) {
            if (accountDataSource.getAccountById(accountId) != null) {
                false
            } else {
                // One clock read keeps createdAt and updatedAt equal for a new account.
                val now = timeProvider.currentTimeMillis()
                val accountData = AccountDataModel(
                    id = accountId,
                    activeProfileId = null,
                    createdAt = now,
                    updatedAt = now,
                )
                accountDataSource.insertAccount(accountData)
                true
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the caller's coroutine is not swallowed as a failed
        // creation.
        throw e
    } catch (e: Exception) {
        logger.e(e) { "Failed to create account: $accountId" }
        false
    }
}
