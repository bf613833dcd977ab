/*
 * Declares the contract for storing profiles: local reads and writes keyed by profile or account
 * id, email and phone-number edits keyed by their own ids, and server-side creation, image upload
 * and sync. Observers return Flows that can emit more than once, while the suspend getters return
 * a single snapshot. Each operation family has its own result type, apart from profile update and
 * delete.
 */
package com.dalvifen.core.domain.profile.repository

import com.dalvifen.core.domain.profile.model.CreateProfileParams
import com.dalvifen.core.domain.profile.model.EmailOperationResult
import com.dalvifen.core.domain.profile.model.EmailUpdateResult
import com.dalvifen.core.domain.profile.model.PhoneNumberOperationResult
import com.dalvifen.core.domain.profile.model.PhoneNumberUpdateResult
import com.dalvifen.core.domain.profile.model.Profile
import com.dalvifen.core.domain.profile.model.ProfileImageUploadResult
import com.dalvifen.core.domain.profile.model.ProfileOperationResult
import com.dalvifen.core.domain.profile.model.ProfileSyncResult
import com.dalvifen.core.domain.profile.model.UpdateProfileParams
import kotlinx.coroutines.flow.Flow

interface ProfileRepository {
    // Local/Offline operations
    fun observeProfilesByAccount(accountId: String): Flow<List<Profile>>
    suspend fun createProfile(request: CreateProfileParams): ProfileOperationResult
    suspend fun getProfileById(profileId: String): Profile?
    fun observeProfile(profileId: String): Flow<Profile?>
    suspend fun getProfilesByAccountId(accountId: String): List<Profile>
    /**
     * Reports the outcome only as a Boolean, unlike createProfile, which returns a
     * ProfileOperationResult.
     */
    suspend fun updateProfile(profileId: String, request: UpdateProfileParams): Boolean
    suspend fun deleteProfile(profileId: String): Boolean

    // Email operations
    suspend fun addEmailToProfile(profileId: String, emailAddress: String, isPrimary: Boolean): EmailOperationResult
    /**
     * Addressed by email id rather than profile id, and it is the only contact update that also
     * sets isVerified.
     */
    suspend fun updateEmail(emailId: String, isVerified: Boolean, emailAddress: String, isPrimary: Boolean): EmailUpdateResult
    suspend fun deleteEmail(emailId: String): EmailUpdateResult

    // Phone Number operations
    suspend fun addPhoneNumberToProfile(profileId: String, phoneNumber: String, isPrimary: Boolean): PhoneNumberOperationResult
    suspend fun updatePhoneNumber(phoneNumberId: String, phoneNumber: String, isPrimary: Boolean): PhoneNumberUpdateResult
    suspend fun deletePhoneNumber(phoneNumberId: String): PhoneNumberUpdateResult

    // Remote/Server operations
    suspend fun createProfileRemote(request: CreateProfileParams): ProfileOperationResult
    suspend fun uploadProfileImage(profileId: String, localFilePath: String): ProfileImageUploadResult
    suspend fun syncProfile(
        profileId: String,
        accountId: String,
        name: String,
        isDefault: Boolean
    ): ProfileSyncResult
}
