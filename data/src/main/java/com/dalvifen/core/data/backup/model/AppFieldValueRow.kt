/*
 * Serializable row holding one app field's value, with its name, title, type and optional profile.
 */
package com.dalvifen.core.data.backup.model

import kotlinx.serialization.Serializable

/**
 * Because of the defaults, decoding still succeeds when isCustom or profileId is missing from the
 * input.
 */
@Serializable
data class AppFieldValueRow(
    val appId: String,
    val name: String,
    val title: String,
    val type: String,
    val fieldValue: String,
    val isCustom: Boolean = false,
    val profileId: String? = null
)
