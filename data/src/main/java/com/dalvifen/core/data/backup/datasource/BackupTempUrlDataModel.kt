/*
 * Serializable model carrying one URL string, encoded and decoded with kotlinx.serialization.
 */
package com.dalvifen.core.data.backup.datasource

import kotlinx.serialization.Serializable

@Serializable
internal data class BackupTempUrlDataModel(
    val url: String
)
