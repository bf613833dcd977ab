/*
 * Result of a phone number update: success carries no data, and failure carries a ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface PhoneNumberUpdateResult {
    data object Success : PhoneNumberUpdateResult
    data class Error(val error: ProfileError) : PhoneNumberUpdateResult
}
