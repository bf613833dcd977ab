@file:JvmName("UserDataStoreKt")

package com.dalvifen.core.domain.user.data

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.network.model.Token

/**
 * Returns the activeProfileId if available, otherwise null.
 */
val UserData.activeProfileId: Uuid?
    get() = (this as? UserData.AccountWithProfile)?.activeProfileId

/**
 * [activeProfileId] under the name callers use, as getActiveProfileId(userData) and as
 * userData.getActiveProfileId().
 */
val getActiveProfileId: UserData.() -> Uuid? = { activeProfileId }

/**
 * Creates a copy of UserData with updated tokens.
 * If [accessToken] or [refreshToken] is omitted, the current token is kept.
 *
 * @param accessToken new access token
 * @param refreshToken new refresh token
 * @return new UserData with updated tokens
 */
fun UserData.withUpdatedTokens(
    accessToken: Token = this.accessToken,
    refreshToken: Token = this.refreshToken
): UserData = when (this) {
    is UserData.AccountOnly -> copy(
        accessToken = accessToken,
        refreshToken = refreshToken
    )

    is UserData.AccountWithProfile -> copy(
        accessToken = accessToken,
        refreshToken = refreshToken
    )
}
