/*
 * Outcome of loading emails: either the list or a ProfileError.
 */
package com.dalvifen.core.domain.profile.model

sealed interface EmailListResult {
    data class Success(val emails: List<Email>): EmailListResult
    data class Error(val error: ProfileError): EmailListResult
}
