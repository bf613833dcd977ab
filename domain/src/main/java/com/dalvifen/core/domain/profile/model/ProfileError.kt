/*
 * Closed set of failures for profile operations. Each case carries the identifier, value or
 * message tied to its failure. Because the hierarchy is sealed, a when over ProfileError can be
 * exhaustive without an else branch.
 */
package com.dalvifen.core.domain.profile.model

import com.dalvifen.core.common.Uuid

sealed interface ProfileError {
    data class InvalidInput(val field: InputField) : ProfileError

    data class NotFound(val profileId: Uuid) : ProfileError

    data class DuplicateEmail(val email: String) : ProfileError

    data class DuplicatePhoneNumber(val phoneNumber: String) : ProfileError

    data class DatabaseError(val message: String) : ProfileError

    data class LastEmailDelete(val profileId: Uuid) : ProfileError

    data class LastPhoneNumberDelete(val profileId: Uuid) : ProfileError

    data class TooManyProfiles(val accountId: Uuid) : ProfileError

    /**
     * Unauthorized and Unknown are single objects with no payload, so any two instances compare
     * equal.
     */
    data object Unauthorized : ProfileError

    data object Unknown : ProfileError

    data class NetworkError(val errorCode: String?) : ProfileError

    data class FileReadError(val filePath: String) : ProfileError

    data class FileUploadError(val message: String?) : ProfileError

    /**
     * Names which input failed validation in an InvalidInput error.
     */
    enum class InputField {
        NAME,
        FIRST_NAME,
        LAST_NAME,
        EMAIL,
        PHONE_NUMBER,
        PROFILE,
    }
}
