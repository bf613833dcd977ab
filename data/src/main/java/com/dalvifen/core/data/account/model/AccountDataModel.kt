/*
 * Stored account record with epoch-millisecond timestamps; new accounts start with a null
 * activeProfileId.
 */
package com.dalvifen.core.data.account.model

import com.dalvifen.core.common.Uuid

data class AccountDataModel(
    val id: Uuid,
    val activeProfileId: Uuid?,
    val createdAt: Long,
    val updatedAt: Long,
)
