/*
 * Holds a token's fields as a kotlinx-serializable data class; id and userId are encoded and
 * decoded through UuidSerializer, and the other fields use the default serializers.
 */
package com.dalvifen.core.data.network

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.UuidSerializer
import kotlinx.serialization.Serializable

@Serializable
data class TokenDataModel(
    val expiresAt: Long,

    @Serializable(with = UuidSerializer::class)
    val id: Uuid,
    val issuedAt: Long,
    val issuer: String,
    val notBefore: Long,
    val type: String,

    @Serializable(with = UuidSerializer::class)
    val userId: Uuid,
    val value: String,
)
