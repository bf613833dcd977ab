package com.dalvifen.core.data.profile.repository

import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.user.datasource.PhoneNumberLocalDataSource
import com.dalvifen.core.domain.profile.model.PhoneNumberUpdateResult
import com.dalvifen.core.domain.profile.model.ProfileError

/**
 * Executes phone number update inside a transaction, using a single timestamp taken before it starts.
 */
internal suspend fun ZeroProfilePhoneNumberRepository.updatePhoneNumberInTransaction(
    phoneNumberId: String,
    phoneNumber: String,
    isPrimary: Boolean
): PhoneNumberUpdateResult {
    // The timestamp is read once, before the transaction, and written as updatedAt.
    val now = timeProvider.currentTimeMillis()
    return transactionManager.transactionWithSuspendResult {
        UpdatePhoneNumberInTransaction(phoneNumberDataSource).invoke(phoneNumberId, phoneNumber, isPrimary, now)
    }
}

/**
 * One phone number update, run by the caller inside its transaction: NotFound and a number the
 * profile already holds under another id are reported before any write is made.
 */
internal class UpdatePhoneNumberInTransaction(
    private val phoneNumberDataSource: PhoneNumberLocalDataSource,
) {
    suspend operator fun invoke(
        phoneNumberId: String,
        phoneNumber: String,
        isPrimary: Boolean,
        now: Long,
    ): PhoneNumberUpdateResult {
        val id = phoneNumberId.toUuid()
        // This lookup runs inside the transaction, so a NotFound result leaves before any write is
        // made.
        val phoneNumberEntity = phoneNumberDataSource.getPhoneNumberById(id)
            ?: return PhoneNumberUpdateResult.Error(
                ProfileError.NotFound(id)
            )
        val holder = phoneNumberDataSource.getPhoneNumberByNumber(phoneNumberEntity.profileId, phoneNumber)
        if (holder != null && holder.id != id) {
            return PhoneNumberUpdateResult.Error(ProfileError.DuplicatePhoneNumber(phoneNumber))
        }

        val updatedPhoneNumber =
            phoneNumberEntity.copy(
                phoneNumber = phoneNumber,
                isPrimary = isPrimary,
                updatedAt = now,
            )

        phoneNumberDataSource.updatePhoneNumber(updatedPhoneNumber)

        // This runs after the row update and in the same transaction, so both writes succeed
        // or fail together.
        if (isPrimary) {
            phoneNumberDataSource.setPrimaryPhoneNumber(
                profileId = phoneNumberEntity.profileId,
                phoneNumberId = id,
            )
        }

        return PhoneNumberUpdateResult.Success
    }
}
