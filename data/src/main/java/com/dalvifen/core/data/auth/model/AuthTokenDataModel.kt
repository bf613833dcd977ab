/*
 * Serializable token record whose fields also accept the JWT claim keys jti, iss, iat, exp and nbf
 * when decoding JSON.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class AuthTokenDataModel(
    @JsonNames("jti") val id: String,
    val value: String,
    val userId: String,
    val type: String,
    @JsonNames("iss") val issuer: String,
    @JsonNames("iat") val issuedAt: Long,
    @JsonNames("exp") val expiresAt: Long,
    @JsonNames("nbf") val notBefore: Long,
)
