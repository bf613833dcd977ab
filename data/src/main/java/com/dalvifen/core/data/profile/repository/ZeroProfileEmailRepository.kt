/*
 * Manages a profile's email rows through EmailLocalDataSource, taking ids as strings and
 * converting them with toUuid. Add and update do their lookups and writes inside
 * transactionManager.transactionWithSuspendResult, and the block's value becomes the result.
 * Delete looks the email up on the io dispatcher first and wraps only the removal and primary
 * promotion in a transaction. Missing ids and duplicate addresses come back as Error results
 * carrying a ProfileError, not as exceptions.
 */
package com.dalvifen.core.data.profile.repository

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.common.time.TimeProvider
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.db.TransactionManager
import com.dalvifen.core.data.profile.mapper.ProfileMapper
import com.dalvifen.core.data.profile.model.EmailDataModel
import com.dalvifen.core.data.user.datasource.EmailLocalDataSource
import com.dalvifen.core.domain.profile.model.EmailOperationResult
import com.dalvifen.core.domain.profile.model.EmailUpdateResult
import com.dalvifen.core.domain.profile.model.ProfileError
import kotlinx.coroutines.withContext

/**
 * A profile's email addresses, under the same rules as its phone numbers: an address the profile
 * already holds is refused, the first address is primary, and deleting the primary one promotes the
 * newest remaining address.
 */
class ZeroProfileEmailRepository(
    private val transactionManager: TransactionManager,
    private val emailDataSource: EmailLocalDataSource,
    private val dispatcherProvider: DispatcherProvider,
    private val timeProvider: TimeProvider,
) {
    suspend fun addEmailToProfile(
        profileId: String,
        emailAddress: String,
        isPrimary: Boolean,
    ): EmailOperationResult = transactionManager.transactionWithSuspendResult {
        val profileUuid = profileId.toUuid()
        // The duplicate check is per profile: the same address stored under another profile is not
        // found by this lookup.
        if (emailDataSource.getProfileEmailByAddress(profileUuid, emailAddress) != null) {
            return@transactionWithSuspendResult EmailOperationResult.Error(ProfileError.DuplicateEmail(emailAddress))
        }
        val now = timeProvider.currentTimeMillis()
        // isPrimary false still yields a primary address when the profile has no emails yet; with
        // two stored emails it stays false.
        val makePrimary = isPrimary || emailDataSource.getProfileEmails(profileUuid).isEmpty()
        // New addresses always start unverified, with createdAt and updatedAt both set to the same
        // now.
        val email = EmailDataModel(randomUuid(), profileUuid, emailAddress, false, makePrimary, now, now)
        emailDataSource.insertProfileEmail(email)
        EmailOperationResult.Success(ProfileMapper.toDomainModel(email))
    }

    suspend fun updateEmail(
        emailId: String,
        isVerified: Boolean,
        emailAddress: String,
        isPrimary: Boolean,
    ): EmailUpdateResult {
        // The timestamp is read before the transaction opens.
        val now = timeProvider.currentTimeMillis()
        return transactionManager.transactionWithSuspendResult {
            val id = emailId.toUuid()
            val existing = emailDataSource.getProfileEmailById(id)
                ?: return@transactionWithSuspendResult EmailUpdateResult.Error(ProfileError.NotFound(id))
            val holder = emailDataSource.getProfileEmailByAddress(existing.profileId, emailAddress)
            // A match on the email's own id is allowed, so saving the same address with new flags
            // succeeds; only another row holding the address counts as a duplicate.
            if (holder != null && holder.id != id) {
                return@transactionWithSuspendResult EmailUpdateResult.Error(ProfileError.DuplicateEmail(emailAddress))
            }
            emailDataSource.updateProfileEmail(
                existing.copy(emailAddress = emailAddress, isVerified = isVerified, isPrimary = isPrimary, updatedAt = now),
            )
            // setPrimaryEmail runs after the row update; with isPrimary false, no other address is
            // promoted.
            if (isPrimary) emailDataSource.setPrimaryEmail(existing.profileId, id)
            EmailUpdateResult.Success
        }
    }

    suspend fun deleteEmail(emailId: String): EmailUpdateResult = withContext(dispatcherProvider.io) {
        val id = emailId.toUuid()
        // This lookup runs outside the transaction; a missing id returns NotFound before anything
        // is deleted.
        val email = emailDataSource.getProfileEmailById(id)
            ?: return@withContext EmailUpdateResult.Error(ProfileError.NotFound(id))
        transactionManager.transactionWithSuspendResult {
            emailDataSource.deleteProfileEmail(id)
            if (email.isPrimary) {
                // The newest remaining address by createdAt becomes primary: remaining rows
                // created at 100 and 250 promote the one at 250. With none left, nothing is
                // promoted.
                emailDataSource.getProfileEmails(email.profileId).maxByOrNull { it.createdAt }?.let {
                    emailDataSource.setPrimaryEmail(email.profileId, it.id)
                }
            }
        }
        EmailUpdateResult.Success
    }
}
