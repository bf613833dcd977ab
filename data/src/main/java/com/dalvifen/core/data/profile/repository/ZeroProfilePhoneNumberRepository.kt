/*
 * Adds, deletes and updates a profile's phone numbers through a local data source, and reports a
 * duplicate or missing number as an Error result. An addition runs its duplicate check, primary
 * decision and insert in one transaction from transactionManager. A deletion loads the row on the
 * I/O dispatcher first. It then removes the row in a transaction and, if that row was primary,
 * promotes another number of the same profile. New ids come from randomUuid and timestamps from
 * timeProvider.
 */
package com.dalvifen.core.data.profile.repository

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.randomUuid
import com.dalvifen.core.common.time.TimeProvider
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.db.TransactionManager
import com.dalvifen.core.data.profile.mapper.ProfileMapper
import com.dalvifen.core.data.profile.model.PhoneNumberDataModel
import com.dalvifen.core.data.user.datasource.PhoneNumberLocalDataSource
import com.dalvifen.core.domain.profile.model.PhoneNumberOperationResult
import com.dalvifen.core.domain.profile.model.PhoneNumberUpdateResult
import com.dalvifen.core.domain.profile.model.ProfileError
import kotlinx.coroutines.withContext

class ZeroProfilePhoneNumberRepository(
    internal val transactionManager: TransactionManager,
    internal val phoneNumberDataSource: PhoneNumberLocalDataSource,
    private val dispatcherProvider: DispatcherProvider,
    internal val timeProvider: TimeProvider,
) {
    suspend fun addPhoneNumberToProfile(
        profileId: String,
        phoneNumber: String,
        shouldBePrimary: Boolean,
    ): PhoneNumberOperationResult =
        transactionManager.transactionWithSuspendResult {
            // The whole addition is the transaction's body, so its result is what this function
            // returns.
            addPhoneNumberToProfileTransaction(
                profileId = profileId,
                phoneNumber = phoneNumber,
                shouldBePrimary = shouldBePrimary,
            )
        }

    /**
     * Runs inside the caller's transaction: a number the profile already holds is refused, and the
     * profile's first number becomes primary whatever [shouldBePrimary] says.
     */
    private suspend fun addPhoneNumberToProfileTransaction(
        profileId: String,
        phoneNumber: String,
        shouldBePrimary: Boolean,
    ): PhoneNumberOperationResult {
        val profileUuid = profileId.toUuid()
        // The duplicate lookup is keyed by profile and number, so the same number can still be
        // added to another profile.
        if (phoneNumberDataSource.getPhoneNumberByNumber(profileUuid, phoneNumber) != null) {
            return PhoneNumberOperationResult.Error(ProfileError.DuplicatePhoneNumber(phoneNumber))
        }
        // A single reading fills both timestamp fields, so a new row starts with equal created and
        // updated times.
        val now = timeProvider.currentTimeMillis()
        // For example, with shouldBePrimary false and no stored numbers, isEmpty() is true and the
        // number becomes primary.
        val isPrimary = shouldBePrimary || phoneNumberDataSource.getProfilePhoneNumbers(profileUuid).isEmpty()
        val model = PhoneNumberDataModel(randomUuid(), profileUuid, phoneNumber, isPrimary, now, now)
        phoneNumberDataSource.insertPhoneNumber(model)
        return PhoneNumberOperationResult.Success(ProfileMapper.toDomainModel(model))
    }

    suspend fun deletePhoneNumber(phoneNumberId: String): PhoneNumberUpdateResult = withContext(dispatcherProvider.io) {
        val id = phoneNumberId.toUuid()
        // An unknown id returns NotFound before any transaction opens.
        val phoneNumberEntity = phoneNumberDataSource.getPhoneNumberById(id)
            ?: return@withContext PhoneNumberUpdateResult.Error(
                ProfileError.NotFound(id)
            )

        transactionManager.transactionWithSuspendResult {
            // The delete runs before the lookup below, so the removed number is not among the
            // candidates for the new primary.
            phoneNumberDataSource.deletePhoneNumber(id)

            if (phoneNumberEntity.isPrimary) {
                val remainingPhoneNumbers = phoneNumberDataSource.getProfilePhoneNumbers(
                    profileId = phoneNumberEntity.profileId,
                )

                // The most recently created remaining number becomes the new primary one.
                remainingPhoneNumbers.maxByOrNull { it.createdAt }?.id?.let { newPrimaryPhoneNumberId ->
                    phoneNumberDataSource.setPrimaryPhoneNumber(
                        profileId = phoneNumberEntity.profileId,
                        phoneNumberId = newPrimaryPhoneNumberId,
                    )
                }
            }
        }

        // Success is returned whether or not a new primary was chosen.
        PhoneNumberUpdateResult.Success
    }

    /**
     * The result comes straight from updatePhoneNumberInTransaction, which is called with all
     * three arguments unchanged.
     */
    suspend fun updatePhoneNumber(
        phoneNumberId: String,
        phoneNumber: String,
        isPrimary: Boolean,
    ): PhoneNumberUpdateResult = updatePhoneNumberInTransaction(phoneNumberId, phoneNumber, isPrimary)
}
