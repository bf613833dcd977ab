package com.dalvifen.core.domain.di

import kotlinx.coroutines.flow.StateFlow

/**
 * Holds at most one active profile component, readable directly or observed through
 * profileComponentFlow.
 */
interface ProfileComponentManager {
    /** Current active component, null if none is active. */
    val profileComponent: ProfileDependencies?

    /** Reactive stream of current component. */
    val profileComponentFlow: StateFlow<ProfileDependencies?>

    /** Current active profile ID, null if not set. */
    val activeProfileId: String?

    /**
     * Switch to the profile component for the given profile ID.
     *
     * @param profileId Profile ID to switch to
     */
    suspend fun switchToProfile(profileId: String): Boolean

    /**
     * Stop the current component and clears all dependencies.
     */
    fun destroyComponent()
}
