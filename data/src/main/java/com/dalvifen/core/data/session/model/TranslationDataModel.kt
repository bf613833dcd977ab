/*
 * Serializable pair tying a locale to its translated text value.
 */
package com.dalvifen.core.data.session.model

import kotlinx.serialization.Serializable

@Serializable
data class TranslationDataModel(
    val locale: String,
    val value: String,
)
