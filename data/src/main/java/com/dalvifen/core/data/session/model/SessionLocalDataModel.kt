/*
 * Immutable record of one session's app, profile, device, network and activity fields, compared
 * field by field as a data class.
 */
package com.dalvifen.core.data.session.model

data class SessionLocalDataModel(
    val id: String,
    val appId: String,
    val profileId: String,
    val appName: String,
    val appDomainName: String,
    val appProfileImage: String?,
    val deviceId: String?,
    val deviceName: String? = null,
    val ipAddress: String,
    val countryCode: String,
    val browser: String,
    val os: String,
    val lastActive: Long,
    val isActive: Boolean

)
