/*
 * Holds an app's ID, name, optional icon URL, website, owning profile ID and three Long
 * timestamps.
 */
package com.dalvifen.core.data.app.model

import com.dalvifen.core.common.Uuid

data class AppDataModel(
    val id: Uuid,
    val name: String,
    val iconUrl: String?,
    val websiteUrl: String,
    val profileId: Uuid,
    val lastAccessed: Long,
    val createdAt: Long,
    val updatedAt: Long,
)
