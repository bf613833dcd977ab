/*
 * Binds the account-scoped local data sources, each built from the account scope's single
 * DalviFenRoomDatabase or from one of its DAOs. Every provider is @SingleIn(AccountScope), so
 * consumers within one account scope share one instance of each source. The profile, email and
 * phone sources take the scoped PendingChangeWriteSource alongside their DAO. The snapshot merger
 * is composed from two other bindings here rather than from the database.
 */
package com.dalvifen.core.data.db

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.data.account.datasource.AccountLocalDataSource
import com.dalvifen.core.data.account.datasource.RoomAccountDataSource
import com.dalvifen.core.data.auth.datasource.KnownDeviceLocalDataSource
import com.dalvifen.core.data.auth.datasource.ZeroRoomKnownDeviceLocalDataSource
import com.dalvifen.core.data.backup.snapshot.BackupSnapshotLocalSource
import com.dalvifen.core.data.backup.snapshot.ZeroRoomBackupSnapshotLocalSource
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeQuerySource
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeWriteSource
import com.dalvifen.core.data.backup.sync.datasource.SyncMetadataLocalSource
import com.dalvifen.core.data.backup.sync.datasource.ZeroRoomPendingChangeQueries
import com.dalvifen.core.data.backup.sync.datasource.ZeroRoomPendingChangeWriter
import com.dalvifen.core.data.backup.sync.datasource.ZeroRoomSyncMetadataDataSource
import com.dalvifen.core.data.backup.sync.merge.SnapshotMerger
import com.dalvifen.core.data.backup.sync.merge.ZeroRoomSnapshotMerger
import com.dalvifen.core.data.backup.sync.worker.SessionsReadWorker
import com.dalvifen.core.data.backup.sync.worker.ZeroRoomSessionsReadWorker
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.profile.datasource.ProfileLocalDataSource
import com.dalvifen.core.data.profile.datasource.RoomProfileDataSource
import com.dalvifen.core.data.security.CardEncryption
import com.dalvifen.core.data.session.datasource.SessionRemoteDataSource
import com.dalvifen.core.data.user.datasource.EmailLocalDataSource
import com.dalvifen.core.data.user.datasource.PhoneNumberLocalDataSource
import com.dalvifen.core.data.user.datasource.RoomEmailDataSource
import com.dalvifen.core.data.user.datasource.RoomPhoneNumberDataSource
import com.dalvifen.core.domain.user.state.UserStateMonitor
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * Contributed to AccountScope, so these bindings resolve the DalviFenRoomDatabase that
 * RoomDatabaseModule provides for the same scope.
 */
@ContributesTo(scope = AccountScope::class)
interface RoomAccountPersistenceModule {

    /**
     * Built from the account user DAO alone; unlike the profile and contact sources, it takes no
     * PendingChangeWriteSource.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideAccountLocalDataSource(database: DalviFenRoomDatabase): AccountLocalDataSource =
        RoomAccountDataSource(database.accountUserDao())

    /**
     * The writer passed here is the scoped instance from providePendingChangeWriteSource, so it
     * works on the same pendingChangeDao as the query source.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideProfileLocalDataSource(
        database: DalviFenRoomDatabase,
        pendingChangeWriteSource: PendingChangeWriteSource,
    ): ProfileLocalDataSource =
        RoomProfileDataSource(database.profileDao(), pendingChangeWriteSource)

    /**
     * The email and phone sources are both built on profileContactDao, but they are separate
     * bindings behind separate interfaces.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideEmailLocalDataSource(
        database: DalviFenRoomDatabase,
        pendingChangeWriteSource: PendingChangeWriteSource,
    ): EmailLocalDataSource =
        RoomEmailDataSource(database.profileContactDao(), pendingChangeWriteSource)

    @Provides
    @SingleIn(AccountScope::class)
    fun providePhoneNumberLocalDataSource(
        database: DalviFenRoomDatabase,
        pendingChangeWriteSource: PendingChangeWriteSource,
    ): PhoneNumberLocalDataSource =
        RoomPhoneNumberDataSource(database.profileContactDao(), pendingChangeWriteSource)

    /**
     * Takes DispatcherProvider in addition to its DAO, unlike the DAO-only sources above.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideKnownDeviceLocalDataSource(
        database: DalviFenRoomDatabase,
        dispatcherProvider: DispatcherProvider,
    ): KnownDeviceLocalDataSource = ZeroRoomKnownDeviceLocalDataSource(database.knownDeviceDao(), dispatcherProvider)

    /**
     * Pending-change reads and writes are split into two bindings over the same pendingChangeDao,
     * so a consumer can depend on just one side.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun providePendingChangeQuerySource(
        database: DalviFenRoomDatabase,
    ): PendingChangeQuerySource =
        ZeroRoomPendingChangeQueries(database.pendingChangeDao())

    @Provides
    @SingleIn(AccountScope::class)
    fun providePendingChangeWriteSource(
        database: DalviFenRoomDatabase,
    ): PendingChangeWriteSource =
        ZeroRoomPendingChangeWriter(database.pendingChangeDao())

    /**
     * Sync metadata gets its own DAO-only source.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideSyncMetadataLocalSource(
        database: DalviFenRoomDatabase,
    ): SyncMetadataLocalSource =
        ZeroRoomSyncMetadataDataSource(database.syncMetadataDao())

    /**
     * Takes the whole database instead of a single DAO, plus the dispatchers and the
     * CardEncryption binding.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideBackupSnapshotLocalSource(
        database: DalviFenRoomDatabase,
        dispatcherProvider: DispatcherProvider,
        cardEncryption: CardEncryption,
    ): BackupSnapshotLocalSource =
        ZeroRoomBackupSnapshotLocalSource(database, dispatcherProvider, cardEncryption)

    /**
     * Depends on bindings rather than on the database; because both are scoped, the merger shares
     * their instances with every other consumer in the account scope.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideSnapshotMerger(
        snapshotLocalSource: BackupSnapshotLocalSource,
        pendingChangeQueries: PendingChangeQuerySource,
    ): SnapshotMerger =
        ZeroRoomSnapshotMerger(snapshotLocalSource, pendingChangeQueries)

    /**
     * Gets the whole database and the dispatchers rather than any single DAO.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideDatabaseCleanerLocalSource(
        database: DalviFenRoomDatabase,
        dispatcherProvider: DispatcherProvider,
    ): DatabaseCleanerLocalSource =
        ZeroRoomDatabaseCleanerLocalSource(database, dispatcherProvider)

    /**
     * Combines UserStateMonitor and SessionRemoteDataSource with the account database and
     * dispatchers; because it is account-scoped, one worker exists per account scope.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideSessionsReadWorker(
        userStateMonitor: UserStateMonitor,
        sessionRemoteDataSource: SessionRemoteDataSource,
        database: DalviFenRoomDatabase,
        dispatcherProvider: DispatcherProvider,
    ): SessionsReadWorker =
        ZeroRoomSessionsReadWorker(userStateMonitor, sessionRemoteDataSource, database, dispatcherProvider)
}
