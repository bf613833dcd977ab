/*
 * Sends profiles that are queued locally for creation to the remote service during sync. execute
 * loads the pending PROFILE CREATE changes and passes each one to processProfileCreate. That
 * method reads the local profile, builds CreateProfileParams from it and calls the remote data
 * source. Ids of changes whose remote call failed are gathered into a transient Retry result, and
 * an empty queue gives Skip.
 */
package com.dalvifen.core.data.backup.sync.operation

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeDataSource
import com.dalvifen.core.data.backup.sync.model.PendingChange
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation
import com.dalvifen.core.data.backup.sync.model.SyncErrorType
import com.dalvifen.core.data.backup.sync.model.SyncResult
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.profile.datasource.ProfileLocalDataSource
import com.dalvifen.core.data.profile.datasource.ProfileRemoteDataSource
import com.dalvifen.core.domain.profile.model.CreateProfileParams
import com.dalvifen.core.domain.profile.model.Gender
import me.tatarka.inject.annotations.Inject
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@Inject
@SingleIn(AccountScope::class)
class ProfileCreateOperation(
    private val pendingChangeDataSource: PendingChangeDataSource,
    private val profileLocalDataSource: ProfileLocalDataSource,
    private val profileRemoteDataSource: ProfileRemoteDataSource,
) {
    private val logger = Logger.withTag(TAG)

    suspend fun execute(): SyncResult {
        val pendingCreates =
            pendingChangeDataSource.getByEntityAndOperation(
                PendingChangeEntity.PROFILE,
                PendingChangeOperation.CREATE,
            )
        if (pendingCreates.isEmpty()) return SyncResult.Skip

        // LinkedHashSet keeps failed change ids in processing order and ignores duplicates.
        val failed = LinkedHashSet<String>()
        for (change in pendingCreates) {
            // Every change is processed even after an earlier one fails, so one failing profile
            // does not hold back the rest.
            processProfileCreate(change)?.let { failed.add(it) }
        }

        return if (failed.isNotEmpty()) {
            // Only remote failures reach this set, so three changes with one network failure give
            // a Retry holding one id.
            SyncResult.Retry(SyncErrorType.TRANSIENT, "Profile create failed", failed)
        } else {
            SyncResult.Success
        }
    }

    /** Returns the change id to retry, or null when there is nothing to retry. */
    private suspend fun processProfileCreate(change: PendingChange): String? {
        // A change without an entityId has no profile to look up and is not retried.
        val entityId = change.entityId ?: return null

        val local = profileLocalDataSource.getProfileById(entityId.toUuid())
        // A missing local profile is logged and left out of the retry set.
        if (local == null) {
            logger.e("PROFILE_CREATE: local profile not found for entityId=$entityId")
            return null
        }

        val params =
            CreateProfileParams(
                local.id,
                local.accountId,
                local.name,
                local.firstName,
                local.lastName,
                gender = Gender.fromString(local.gender),
                dateOfBirth = local.dateOfBirth,
                avatarPath = local.avatarPath,
                avatarUrl = local.avatarUrl,
                isDefault = local.isDefault,
            )
        return when (val result = profileRemoteDataSource.createProfile(params)) {
            is NetworkResponse.Success -> {
                logger.i("PROFILE_CREATE: created profile ${local.id} on remote")
                null
            }
            is NetworkResponse.Failure -> {
                logger.e("PROFILE_CREATE: failed for profile ${local.id}, status=${result.statusCode}")
                // The pending change's id is returned, not the profile id, because the retry set
                // is keyed by change.
                change.id
            }
        }
    }

    private companion object {
        private const val TAG = "Sync"
    }
}
