package com.dalvifen.core.data.session.model

import kotlinx.serialization.Serializable

/**
 * The app a session belongs to, as the session list names it; only profileImage may be absent.
 */
@Serializable
data class AppDataModel(
    val id: String,
    val name: String,
    val domainName: String,
    val profileImage: String? = null,
)
