/*
 * Publishes the current LoginState as a StateFlow and offers a suspending logout.
 */
package com.dalvifen.core.domain.user.state

import kotlinx.coroutines.flow.StateFlow

interface UserStateMonitor {
    val state: StateFlow<LoginState>

    suspend fun logout()
}
