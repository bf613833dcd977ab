/*
 * Supplies the SessionRepository binding for the profile-scoped dependency graph. The interface is
 * contributed to ProfileScope, and its provider builds a ZeroSessionRepository from two session
 * data sources, the app local data source, the known-device repository and the dispatcher
 * provider.
 */
package com.dalvifen.core.data.session.di

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.ProfileScope
import com.dalvifen.core.data.app.datasource.AppLocalDataSource
import com.dalvifen.core.data.session.datasource.SessionDataSource
import com.dalvifen.core.data.session.datasource.SessionRemoteDataSource
import com.dalvifen.core.data.session.repository.ZeroSessionRepository
import com.dalvifen.core.domain.auth.repository.KnownDeviceRepository
import com.dalvifen.core.domain.session.repository.SessionRepository
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * Scoped binding for the session repository.
 */
@ContributesTo(ProfileScope::class)
interface SessionModule {

    /**
     * SingleIn(ProfileScope) keeps one repository per ProfileScope component, so every consumer
     * within a profile shares the same instance and any state it holds. Without the annotation,
     * each injection point would get a new repository.
     */
    @SingleIn(ProfileScope::class)
    @Provides
    fun provideSessionRepository(
        localDataSource: SessionDataSource,
        remoteDataSource: SessionRemoteDataSource,
        appLocalDataSource: AppLocalDataSource,
        knownDeviceRepository: KnownDeviceRepository,
        dispatcherProvider: DispatcherProvider,
    ): SessionRepository = ZeroSessionRepository(
        localDataSource = localDataSource,
        remoteDataSource = remoteDataSource,
        appLocalDataSource = appLocalDataSource,
        knownDeviceRepository = knownDeviceRepository,
        dispatcherProvider = dispatcherProvider,
    )
}
