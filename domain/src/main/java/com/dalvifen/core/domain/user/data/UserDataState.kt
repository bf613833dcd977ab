/*
 * Distinguishes undefined, empty and present user data; only Present carries a UserData.
 */
package com.dalvifen.core.domain.user.data

sealed class UserDataState {
    data object Undefined : UserDataState()
    data object Empty : UserDataState()
    data class Present(val userData: UserData) : UserDataState()
}
