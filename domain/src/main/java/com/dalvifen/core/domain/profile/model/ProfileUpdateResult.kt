/*
 * Update outcome: Success carries no data, while Error carries a ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface ProfileUpdateResult {
    data object Success : ProfileUpdateResult
    data class Error(val error: ProfileError) : ProfileUpdateResult
}
