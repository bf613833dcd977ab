/*
 * Models an account's profile and derives display values from it: the first primary email and
 * phone, a full name, and an avatar source.
 */
package com.dalvifen.core.domain.profile.model

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.kyc.model.KycVerificationStatus
import kotlin.time.Instant

data class Profile(
    val id: Uuid,
    val accountId: Uuid,
    val name: String,
    val firstName: String?,
    val lastName: String?,
    val gender: Gender?,
    val dateOfBirth: String?,
    val avatarPath: String?,
    val avatarUrl: String? = null,
    val kycStatus: KycVerificationStatus = KycVerificationStatus.UNVERIFIED,
    val isDefault: Boolean,
    val emails: List<Email>,
    val phoneNumbers: List<PhoneNumberDetails>,
    val createdAt: Instant,
    val updatedAt: Instant
) {
    val primaryEmail: Email?
        get() = emails.find { it.isPrimary }

    val primaryPhoneNumber: PhoneNumberDetails?
        get() = phoneNumbers.find { it.isPrimary }

    /**
     * Joins the non-null name parts with a space, so "Ana" and null give "Ana"; if the trimmed
     * result is empty, name is used.
     */
    val fullName: String
        get() = listOfNotNull(firstName, lastName)
            .joinToString(" ")
            .trim()
            .ifEmpty { name }

    /**
     * A non-null avatarPath wins over avatarUrl; this is null only when both are null.
     */
    val avatarDisplayPath: String?
        get() = avatarPath ?: avatarUrl
}
