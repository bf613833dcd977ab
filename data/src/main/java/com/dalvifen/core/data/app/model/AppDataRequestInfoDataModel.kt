package com.dalvifen.core.data.app.model

import com.dalvifen.core.common.Uuid
import kotlinx.serialization.Serializable

/**
 * An app and the data it asks a profile for, as `apps` and `apps/{appId}` answer; id and name
 * must be present, the rest may be absent.
 */
@Serializable
data class AppDataRequestInfoDataModel(
    val id: Uuid,
    val name: String,
    val profileImage: String? = null,
    val domainName: String? = null,
    val emailDomain: String? = null,
    val multiFactorEnabled: Boolean = false,
    val requestedData: List<AppFieldDataModel> = emptyList(),
    val restrictEmailDomain: Boolean = false,
    val urlEndpoint: String? = null,
)
