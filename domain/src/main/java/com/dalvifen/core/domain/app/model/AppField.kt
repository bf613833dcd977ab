/*
 * Immutable description of one app field; the custom flag, history and translations default to
 * false and empty lists when omitted.
 */
package com.dalvifen.core.domain.app.model

import com.dalvifen.core.common.Uuid

data class AppField(
    val id: Uuid,
    val name: String,
    val title: String,
    val type: AppFieldType,
    val value: String,
    val isRequired: Boolean,
    val isCustom: Boolean = false,
    val history: List<String> = listOf(),
    val translations: List<AppFieldTranslation> = listOf()
)
