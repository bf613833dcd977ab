package com.dalvifen.core.domain.di

import com.dalvifen.core.domain.user.data.UserData
import kotlinx.coroutines.flow.StateFlow

/**
 * Manages the lifecycle of the Account DI component.
 */
interface AccountComponentManager {
    /** Current active component, null if none is active. */
    val accountComponent: AccountDependencies?

    /** Reactive stream of the current component, emits null if none is active. */
    val accountComponentFlow: StateFlow<AccountDependencies?>

    /**
     * Create a new component for the given userData.
     */
    suspend fun createComponent(userData: UserData)

    /**
     * Retain an existing component.
     */
    fun retainComponent(component: AccountDependencies)

    /**
     * Release a previously retained component.
     */
    fun releaseComponent(component: AccountDependencies)

    /**
     * Stop the current component and clears all dependencies.
     */
    fun destroyComponent()
}
