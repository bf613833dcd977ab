/*
 * Holds the state in a MutableStateFlow that starts Present when an initial UserData is given and
 * Empty otherwise; set and clear overwrite it, and getUserData returns the Present value or null.
 */
package com.dalvifen.core.data

import com.dalvifen.core.domain.user.data.UserData
import com.dalvifen.core.domain.user.data.UserDataState
import com.dalvifen.core.domain.user.data.UserDataStore
import kotlinx.coroutines.flow.MutableStateFlow

/** The signed-in session held in memory, for tests that need a [UserDataStore]. */
internal class MemoryUserDataStore(initial: UserData? = null) : UserDataStore {
    override val userData = MutableStateFlow<UserDataState>(initial?.let { UserDataState.Present(it) } ?: UserDataState.Empty)
    override fun set(userData: UserData) { this.userData.value = UserDataState.Present(userData) }
    override fun clear() { userData.value = UserDataState.Empty }
    override fun getUserData(): UserData? = (userData.value as? UserDataState.Present)?.userData
}
