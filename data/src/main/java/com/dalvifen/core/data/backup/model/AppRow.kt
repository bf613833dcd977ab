package com.dalvifen.core.data.backup.model

import kotlinx.serialization.Serializable

/**
 * 应用的备份行表示。
 */
@Serializable
data class AppRow(
    val id: String,
    val name: String,
    val iconUrl: String? = null,
    val websiteUrl: String,
    val profileId: String,
    val lastAccessed: Long,
    val createdAt: Long,
    val updatedAt: Long,
)
