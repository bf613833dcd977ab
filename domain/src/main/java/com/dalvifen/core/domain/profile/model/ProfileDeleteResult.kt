/*
 * Reports a profile deletion as either success or a wrapped ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface ProfileDeleteResult {
    data object Success : ProfileDeleteResult

    data class Error(val error: ProfileError) : ProfileDeleteResult
}
