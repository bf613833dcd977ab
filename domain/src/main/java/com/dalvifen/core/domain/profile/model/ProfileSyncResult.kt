/*
 * Sealed sync outcome carrying either the synced Profile or a ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface ProfileSyncResult {
    data class Success(val profile: Profile) : ProfileSyncResult
    data class Error(val error: ProfileError) : ProfileSyncResult
}
