/*
 * Immutable record of one app session for a profile, with client, network and last-activity
 * details.
 */
package com.dalvifen.core.domain.session.model

import com.dalvifen.core.common.Uuid
import kotlin.time.Instant

/**
 * Device fields default to null and isActive to true when omitted.
 */
data class Session(
    val id: Uuid,
    val appId: Uuid,
    val profileId: Uuid,
    val appName: String,
    val appDomainName: String,
    val appProfileImage: String?,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val ipAddress: String,
    val countryCode: String,
    val browser: String,
    val os: String,
    val lastActive: Instant,
    val isActive: Boolean = true
)
