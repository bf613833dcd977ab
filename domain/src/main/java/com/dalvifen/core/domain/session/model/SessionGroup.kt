/*
 * Bundles sessions under shared app display details.
 */
package com.dalvifen.core.domain.session.model

/**
 * totalSessionCount defaults to sessions.size, but callers may pass another count.
 */
data class SessionGroup(
    val appName: String,
    val appDomainName: String,
    val appProfileImage: String?,
    val sessions: List<Session>,
    val totalSessionCount: Int = sessions.size
)
