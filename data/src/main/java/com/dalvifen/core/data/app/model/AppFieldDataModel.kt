/*
 * Serializable app field description; when decoding, only title and type must be present, and the
 * other properties take their defaults.
 */
package com.dalvifen.core.data.app.model

import kotlinx.serialization.Serializable

@Serializable
data class AppFieldDataModel(
    val title: String,
    val type: String,
    val name: String = "",
    val custom: Boolean = false,
    val required: Boolean = false,
    val translations: List<AppFieldTranslationDataModel> = emptyList(),
)
