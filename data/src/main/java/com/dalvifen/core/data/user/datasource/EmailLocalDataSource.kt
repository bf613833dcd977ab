/*
 * Declares a suspending storage contract for the email addresses of each profile, covering lookups
 * by id, by address within a profile, or by primary flag, plus writes, verification changes,
 * deletes, and a Flow that emits a profile's emails.
 */
package com.dalvifen.core.data.user.datasource

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.profile.model.EmailDataModel
import kotlinx.coroutines.flow.Flow

/**
 * Interface for local operations on Email entities.
 */
interface EmailLocalDataSource {
    suspend fun insertProfileEmail(email: EmailDataModel)
    suspend fun upsertProfileEmail(email: EmailDataModel)
    suspend fun getProfileEmails(profileId: Uuid): List<EmailDataModel>
    suspend fun getEmailsForProfiles(profileIds: List<Uuid>): List<EmailDataModel>
    suspend fun getProfileEmailById(emailId: Uuid): EmailDataModel?
    suspend fun getProfileEmailByAddress(profileId: Uuid, emailAddress: String): EmailDataModel?
    suspend fun getPrimaryEmail(profileId: Uuid): EmailDataModel?
    suspend fun updateProfileEmail(email: EmailDataModel)
    /**
     * Takes only the email id and a flag, so verification can change without passing a whole
     * model.
     */
    suspend fun updateEmailVerificationStatus(emailId: Uuid, isVerified: Boolean)
    suspend fun setPrimaryEmail(profileId: Uuid, emailId: Uuid)
    suspend fun deleteProfileEmail(emailId: Uuid)
    suspend fun deleteAllProfileEmails(profileId: Uuid)

    // Observable queries
    fun observeProfileEmails(profileId: Uuid): Flow<List<EmailDataModel>>
}
