/*
 * Result of an email update: success carries no data, and failure carries a ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface EmailUpdateResult {
    data object Success : EmailUpdateResult
    data class Error(val error: ProfileError) : EmailUpdateResult
}
