/*
 * Upload outcome: either the resulting image URL or a ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface ProfileImageUploadResult {
    data class Success(val imageUrl: String) : ProfileImageUploadResult

    data class Error(val error: ProfileError) : ProfileImageUploadResult
}
