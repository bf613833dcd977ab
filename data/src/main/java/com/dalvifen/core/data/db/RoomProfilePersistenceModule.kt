/*
 * Binds the profile-scoped card, app and session sources. They rely on DalviFenRoomDatabase and
 * PendingChangeWriteSource, which this module does not provide itself and expects to resolve from
 * the graph.
 */
package com.dalvifen.core.data.db

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.ProfileScope
import com.dalvifen.core.data.app.datasource.AppLocalDataSource
import com.dalvifen.core.data.app.datasource.ZeroRoomAppLocalDataSource
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeWriteSource
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.session.datasource.SessionDataSource
import com.dalvifen.core.data.session.datasource.ZeroRoomSessionDataSource
import com.dalvifen.core.data.user.datasource.CardLocalDataSource
import com.dalvifen.core.data.user.datasource.RoomCardDataSource
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * Room data-source bindings scoped to [ProfileScope].
 */
@ContributesTo(scope = ProfileScope::class)
interface RoomProfilePersistenceModule {

    /**
     * Cards use profileContactDao, the same DAO behind the email and phone sources, and also take
     * the PendingChangeWriteSource.
     */
    @Provides
    @SingleIn(ProfileScope::class)
    fun provideCardLocalDataSource(
        database: DalviFenRoomDatabase,
        pendingChangeWriteSource: PendingChangeWriteSource,
    ): CardLocalDataSource =
        RoomCardDataSource(database.profileContactDao(), pendingChangeWriteSource)

    /**
     * Receives the database itself as well as its app and account user DAOs, plus dispatchers; one
     * instance exists per profile scope.
     */
    @Provides
    @SingleIn(ProfileScope::class)
    fun provideAppLocalDataSource(
        database: DalviFenRoomDatabase,
        dispatcherProvider: DispatcherProvider,
    ): AppLocalDataSource =
        ZeroRoomAppLocalDataSource(database, database.appDao(), database.accountUserDao(), dispatcherProvider)

    /**
     * Gets the database together with sessionDao and dispatchers; being profile-scoped, a new
     * instance is built for each profile scope.
     */
    @Provides
    @SingleIn(ProfileScope::class)
    fun provideSessionDataSource(
        database: DalviFenRoomDatabase,
        dispatcherProvider: DispatcherProvider,
    ): SessionDataSource =
        ZeroRoomSessionDataSource(database, database.sessionDao(), dispatcherProvider)
}
