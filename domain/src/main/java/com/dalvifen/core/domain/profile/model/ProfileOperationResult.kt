/*
 * Operation outcome: either the resulting Profile or a ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface ProfileOperationResult {
    data class Success(val profile: Profile) : ProfileOperationResult

    data class Error(val error: ProfileError) : ProfileOperationResult
}
