package com.dalvifen.core.domain.user.data

import kotlinx.coroutines.flow.StateFlow

/**
 * Central store for the current user's authentication and profile state.
 * Provides reactive access to user data through StateFlow.
 */
interface UserDataStore {

    /**
     * Reactive stream of the current user's data state.
     */
    val userData: StateFlow<UserDataState>

    /**
     * Updates the current user state.
     */
    fun set(userData: UserData)

    /**
     * Clears all user data.
     */
    fun clear()

    /**
     * Returns current snapshot of user data, or null if none is present.
     */
    fun getUserData(): UserData?

}
