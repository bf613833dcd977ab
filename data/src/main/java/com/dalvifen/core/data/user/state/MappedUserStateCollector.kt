/*
 * Turns each stored user-data state into a login state and passes it on to a wrapped downstream
 * collector, one value out for each value in.
 */
package com.dalvifen.core.data.user.state

import com.dalvifen.core.domain.user.data.UserData
import com.dalvifen.core.domain.user.data.UserDataState
import com.dalvifen.core.domain.user.state.LoginState
import kotlinx.coroutines.flow.FlowCollector

internal class MappedUserStateCollector(
    private val downstream: FlowCollector<LoginState>,
) : FlowCollector<UserDataState> {
    override suspend fun emit(value: UserDataState) {
        val state =
            when (value) {
                is UserDataState.Present -> {
                    // Present data splits on its shape: AccountOnly becomes LoggedInNoProfile and
                    // AccountWithProfile becomes LoggedIn, each carrying the same data object.
                    when (val data = value.userData) {
                        is UserData.AccountOnly -> LoginState.LoggedInNoProfile(data)
                        is UserData.AccountWithProfile -> LoginState.LoggedIn(data)
                    }
                }

                is UserDataState.Empty -> LoginState.LoggedOut
                UserDataState.Undefined -> LoginState.None
            }
        downstream.emit(state)
    }
}
