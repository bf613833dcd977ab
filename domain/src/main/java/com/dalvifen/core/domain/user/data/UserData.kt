package com.dalvifen.core.domain.user.data

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.domain.network.model.Token

/**
 * Represents the authenticated user's complete session data.
 */
sealed interface UserData {
    /**
     * Every state carries the account and both tokens, so token refresh works before a profile is
     * chosen.
     */
    val accountId: Uuid
    val accessToken: Token
    val refreshToken: Token

    /**
     * State after authentication but before profile selection.
     *
     * @param isNewAccount true if this is a newly created account, false otherwise.
     *                     Defaults to false.
     */
    data class AccountOnly(
        override val accountId: Uuid,
        override val accessToken: Token,
        override val refreshToken: Token,
        val isNewAccount: Boolean = false
    ) : UserData

    /**
     * Full user session with active profile selected.
     */
    data class AccountWithProfile(
        override val accountId: Uuid,
        val activeProfileId: Uuid,
        override val accessToken: Token,
        override val refreshToken: Token
    ) : UserData
}
