/*
 * Result of an email operation: on success it holds the resulting Email, and on failure it holds a
 * ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface EmailOperationResult {
    data class Success(val email: Email) : EmailOperationResult
    data class Error(val error: ProfileError) : EmailOperationResult
}
