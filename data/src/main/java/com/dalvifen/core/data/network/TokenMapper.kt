/*
 * Converts tokens between the serializable data model and the domain Token by copying all eight
 * fields by name in each direction.
 */
package com.dalvifen.core.data.network

import com.dalvifen.core.domain.network.model.Token

fun TokenDataModel.toDomainModel(): Token = Token(
    expiresAt = expiresAt,
    id = id,
    issuedAt = issuedAt,
    issuer = issuer,
    notBefore = notBefore,
    type = type,
    userId = userId,
    value = value,
)

fun Token.toDataModel(): TokenDataModel = TokenDataModel(
    expiresAt = expiresAt,
    id = id,
    issuedAt = issuedAt,
    issuer = issuer,
    notBefore = notBefore,
    type = type,
    userId = userId,
    value = value,
)
