/*
 * Serializable pair of a locale and its translated value; decoding fails unless both are present.
 */
package com.dalvifen.core.data.app.model

import kotlinx.serialization.Serializable

@Serializable
data class AppFieldTranslationDataModel(
    val locale: String,
    val value: String,
)
