/*
 * Binds the account-scoped ProfileComponentManager: kotlin-inject-anvil merges this module into
 * the AccountScope component, which then supplies the profile component factory, profile
 * repository and dispatcher provider to one ZeroProfileComponentManager.
 */
package com.dalvifen.core.data.profile.di

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.domain.di.ProfileComponent
import com.dalvifen.core.domain.di.ProfileComponentManager
import com.dalvifen.core.domain.profile.repository.ProfileRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@ContributesTo(AccountScope::class)
interface ProfileComponentManagerModule {
    @Provides
    @SingleIn(AccountScope::class)
    fun provideProfileComponentManager(
        profileComponentFactory: ProfileComponent.Factory,
        profileRepository: ProfileRepository,
        dispatcherProvider: DispatcherProvider,
    ): ProfileComponentManager =
        ZeroProfileComponentManager(
            profileComponentFactory = profileComponentFactory,
            profileRepository = profileRepository,
            dispatcherProvider = dispatcherProvider,
        )
}
