/*
 * Turns a flow of user-data states into a flow of login states by wrapping each collector in the
 * mapping collector and collecting upstream once per collect call.
 */
package com.dalvifen.core.data.user.state

import com.dalvifen.core.domain.user.data.UserDataState
import com.dalvifen.core.domain.user.state.LoginState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedUserStateFlow(
    private val upstream: Flow<UserDataState>,
) : Flow<LoginState> {
    override suspend fun collect(collector: FlowCollector<LoginState>) {
        upstream.collect(MappedUserStateCollector(collector))
    }
}
