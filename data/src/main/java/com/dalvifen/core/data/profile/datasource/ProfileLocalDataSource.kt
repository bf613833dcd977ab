/*
 * Defines the local storage contract for profile records keyed by Uuid: suspending reads and
 * writes, each write reporting success as a Boolean, plus Flow-based observers that follow one
 * profile or every profile of an account.
 */
package com.dalvifen.core.data.profile.datasource

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.profile.model.ProfileDataModel
import com.dalvifen.core.domain.kyc.model.KycVerificationStatus
import kotlinx.coroutines.flow.Flow

interface ProfileLocalDataSource {
    suspend fun insertProfile(profile: ProfileDataModel): Boolean

    suspend fun upsertProfile(profile: ProfileDataModel): Boolean

    suspend fun getProfileById(profileId: Uuid): ProfileDataModel?

    suspend fun getProfilesByAccountId(accountId: Uuid): List<ProfileDataModel>

    /**
     * The element type is nullable, so the stream can emit null for a missing profile rather than
     * failing.
     */
    fun observeProfile(profileId: Uuid): Flow<ProfileDataModel?>

    fun observeProfilesByAccountId(accountId: Uuid): Flow<List<ProfileDataModel>>

    suspend fun updateProfile(profile: ProfileDataModel): Boolean

    suspend fun updateAvatarPath(
        profileId: Uuid,
        avatarPath: String?,
    ): Boolean

    suspend fun updateKycStatus(
        profileId: Uuid,
        kycStatus: KycVerificationStatus,
    ): Boolean

    suspend fun setDefaultProfile(
        accountId: Uuid,
        profileId: Uuid,
    ): Boolean

    suspend fun deleteProfile(profileId: Uuid): Boolean
}
