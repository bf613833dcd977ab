/*
 * Serializable shape of one requested data item, where translations default to null when absent.
 */
package com.dalvifen.core.data.session.model

import kotlinx.serialization.Serializable

@Serializable
data class RequestedDataItemDataModel(
    val custom: Boolean,
    val name: String,
    val required: Boolean,
    val title: String,
    val translations: List<TranslationDataModel>? = null,
    val type: String,
)
