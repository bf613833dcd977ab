/*
 * Input for a profile update: every field except emails defaults to null, so callers must always
 * pass the email list.
 */
package com.dalvifen.core.domain.profile.model

data class UpdateProfileParams(
    val name: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val gender: Gender? = null,
    val dateOfBirth: String? = null,
    val avatarPath: String? = null,
    val avatarUrl: String? = null,
    val emails: List<UpdateEmailParams>,
)
