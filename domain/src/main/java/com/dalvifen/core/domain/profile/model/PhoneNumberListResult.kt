/*
 * Result of listing phone numbers: on success it holds the records, and on failure it holds a
 * ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface PhoneNumberListResult {
    data class Success(val phoneNumbers: List<PhoneNumberDetails>) : PhoneNumberListResult
    data class Error(val error: ProfileError) : PhoneNumberListResult
}
