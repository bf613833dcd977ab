/*
 * Result of a phone number operation: on success it holds one record, and on failure it holds a
 * ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface PhoneNumberOperationResult {
    data class Success(val phoneNumber: PhoneNumberDetails) : PhoneNumberOperationResult
    data class Error(val error: ProfileError) : PhoneNumberOperationResult
}
