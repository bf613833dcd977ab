package com.dalvifen.core.domain.user.state

import com.dalvifen.core.domain.user.data.UserData

sealed interface LoginState {
    data class LoggedIn(
        val userData: UserData
    ): LoginState

    /**
     * Used when the person has logged in but has not completed creating their profile
     */
    data class LoggedInNoProfile(
        val userData: UserData
    ): LoginState

    data object LoggedOut: LoginState

    /**
     * Separate from LoggedOut, so a state that is neither logged in nor logged out stays distinct.
     */
    data object None: LoginState
}
