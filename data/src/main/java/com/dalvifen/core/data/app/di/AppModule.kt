/*
 * Supplies two bindings to ProfileScope, each kept as one instance per profile scope so every
 * consumer inside a profile shares it. The first is the AppsRepository, built from the data
 * sources, profile repository and dispatchers. The second is the account-wide UserData narrowed to
 * the scope's active profile.
 */
package com.dalvifen.core.data.app.di

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.di.ProfileScope
import com.dalvifen.core.data.app.datasource.AppLocalDataSource
import com.dalvifen.core.data.app.datasource.AppRemoteDataSource
import com.dalvifen.core.data.app.repository.ZeroAppsRepository
import com.dalvifen.core.domain.app.repository.AppsRepository
import com.dalvifen.core.domain.di.ProfileIdParam
import com.dalvifen.core.domain.profile.repository.ProfileRepository
import com.dalvifen.core.domain.user.data.UserData
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@ContributesTo(ProfileScope::class)
interface AppModule {
    /**
     * Callers depend only on the AppsRepository interface, so this is the one place that picks
     * ZeroAppsRepository.
     */
    @SingleIn(ProfileScope::class)
    @Provides
    fun provideAppRepository(
        localDataSource: AppLocalDataSource,
        remoteDataSource: AppRemoteDataSource,
        profileRepository: ProfileRepository,
        dispatcherProvider: DispatcherProvider,
    ): AppsRepository {
        return ZeroAppsRepository(
            localDataSource = localDataSource,
            remoteDataSource = remoteDataSource,
            profileRepository = profileRepository,
            dispatcherProvider = dispatcherProvider,
        )
    }

    @Provides
    @SingleIn(ProfileScope::class)
    fun provideAccountWithProfileUserData(
        userData: UserData,
        @ProfileIdParam profileId: String,
    ): UserData.AccountWithProfile {
        // An empty profileId makes check throw IllegalStateException, so no AccountWithProfile is
        // ever built with a blank active profile.
        check(profileId.isNotEmpty()) { "ProfileScope requires a non-empty profileId" }
        // The account id and both tokens are copied unchanged from UserData; only activeProfileId
        // comes from the scope.
        return UserData.AccountWithProfile(
            accountId = userData.accountId,
            activeProfileId = Uuid(profileId),
            accessToken = userData.accessToken,
            refreshToken = userData.refreshToken,
        )
    }
}
