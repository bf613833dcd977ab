/*
 * Immutable value holding an app's identity, its domain and email-domain settings, and the list of
 * fields it requests.
 */
package com.dalvifen.core.domain.app.model

import com.dalvifen.core.common.Uuid

data class AppDataRequestInfo(
    val id: Uuid,
    val name: String,
    val profileImage: String,
    val domainName: String,
    val emailDomain: String,
    val multiFactorEnabled: Boolean,
    val fields: List<AppField>,
    val restrictEmailDomain: Boolean,
    val urlEndpoint: String
)
