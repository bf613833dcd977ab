/*
 * Immutable record of one typed field value for an app within a profile; isCustom defaults to
 * false.
 */
package com.dalvifen.core.data.app.model

data class AppFieldValueModel(
    val profileId: String,
    val appId: String,
    val name: String,
    val title: String,
    val type: String,
    val value: String,
    val isCustom: Boolean = false
)
