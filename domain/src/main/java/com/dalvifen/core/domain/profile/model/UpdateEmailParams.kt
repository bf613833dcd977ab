/*
 * Holds one email address with its primary and verified flags.
 */
package com.dalvifen.core.domain.profile.model

data class UpdateEmailParams(
    val value: String,
    val isPrimary: Boolean,
    val isVerified: Boolean,
)
