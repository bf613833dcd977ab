/*
 * Holds the active profile's dependency component for an account and rebuilds it on each switch.
 * switchToProfile confirms the profile exists, creates a component from the factory, and publishes
 * it to an atomic holder for synchronous reads and to a StateFlow for observers. It then records
 * the id. destroyComponent clears all three.
 */
package com.dalvifen.core.data.profile.di

import co.touchlab.kermit.Logger
import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.domain.di.ProfileComponent
import com.dalvifen.core.domain.di.ProfileComponentManager
import com.dalvifen.core.domain.di.ProfileDependencies
import com.dalvifen.core.domain.profile.repository.ProfileRepository
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import me.tatarka.inject.annotations.Inject
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@Inject
@SingleIn(AccountScope::class)
class ZeroProfileComponentManager(
    private val profileComponentFactory: ProfileComponent.Factory,
    private val profileRepository: ProfileRepository,
    private val dispatcherProvider: DispatcherProvider,
) : ProfileComponentManager {
    private val logger = Logger.withTag("ZeroProfileComponentManager")

    /**
     * Both holders store the same component; the flow is typed as ProfileDependencies, so
     * observers see only that view.
     */
    private val _profileComponent = atomic<ProfileComponent?>(null)
    private val _profileComponentFlow = MutableStateFlow<ProfileDependencies?>(null)
    override val profileComponentFlow: StateFlow<ProfileDependencies?> = _profileComponentFlow.asStateFlow()

    private val _activeProfileId = atomic<String?>(null)

    override val activeProfileId: String? get() = _activeProfileId.value

    override val profileComponent: ProfileDependencies? get() = _profileComponent.value

    /**
     * Runs the lookup and the factory call on the IO dispatcher. An unknown id logs an error and
     * returns false, leaving the current component and id in place.
     */
    override suspend fun switchToProfile(profileId: String): Boolean =
        withContext(dispatcherProvider.io) {
            val profile = profileRepository.getProfileById(profileId)
            if (profile == null) {
                logger.e { "Cannot switch to profile $profileId: profile not found" }
                return@withContext false
            }

            // One component per switch, built before any holder changes; when two switches race,
            // the last one to write wins.
            val newComponent = profileComponentFactory.create(profileId)
            _profileComponent.value = newComponent
            _profileComponentFlow.value = newComponent
            _activeProfileId.value = profileId
            true
        }

    /**
     * Drops the references without touching the repository. Called with nothing active, it leaves
     * the StateFlow at null, so no new value is emitted.
     */
    override fun destroyComponent() {
        _profileComponent.value = null
        _profileComponentFlow.value = null
        _activeProfileId.value = null
    }
}
