/*
 * Exposes the app-wide login state and performs logout. The state comes from the user-data store
 * through the mapping flow and is held as a hot StateFlow in the application scope. Logout runs a
 * fixed sequence: a best-effort upload, a best-effort database wipe, component teardown, and then
 * clearing the stored user data.
 */
package com.dalvifen.core.data.user.state

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.common.di.ApplicationScope
import com.dalvifen.core.domain.di.AccountComponentManager
import com.dalvifen.core.domain.user.data.UserDataStore
import com.dalvifen.core.domain.user.state.LoginState
import com.dalvifen.core.domain.user.state.UserStateMonitor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import me.tatarka.inject.annotations.Inject
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@Inject
@SingleIn(AppScope::class)
class ZeroUserStateMonitor(
    private val userDataStore: UserDataStore,
    private val accountComponentManager: AccountComponentManager,
    @ApplicationScope applicationScope: CoroutineScope,
) : UserStateMonitor {
    private val logger = Logger.withTag("ZeroUserStateMonitor")

    /**
     * Eager sharing starts collecting at once, so state reads None until the store's first value
     * arrives. Conflate keeps only the latest value when collection falls behind, and
     * distinctUntilChanged drops repeated states.
     */
    override val state: StateFlow<LoginState> = MappedUserStateFlow(userDataStore.userData)
        .conflate()
        .distinctUntilChanged()
        .stateIn(applicationScope, SharingStarted.Eagerly, LoginState.None)

    @Suppress("TooGenericExceptionCaught")
    override suspend fun logout() {
        // 1. Attempt Final Sync (Best Effort)
        try {
            // With no account component or sync engine, the ?. chain skips this step without
            // error.
            accountComponentManager.accountComponent?.syncEngine?.uploadOnly()
        } catch (e: CancellationException) {
            // Rethrown so a cancelled logout stops here instead of being logged and swallowed by
            // the generic catch below.
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Failed to sync before logout" }
        }

        // 2. Clear Database Data
        try {
            accountComponentManager.accountComponent?.databaseCleaner?.clearAllData()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Failed to clear database on logout" }
        }

        // 3. Destroy the account component
        accountComponentManager.destroyComponent()

        // 4. Clear stored user data
        userDataStore.clear()
    }
}
