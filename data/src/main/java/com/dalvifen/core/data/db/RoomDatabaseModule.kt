/*
 * Builds one Room database per account scope and exposes that same instance through a close handle
 * and a transaction manager.
 */
package com.dalvifen.core.data.db

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.AccountScope
import com.dalvifen.core.data.db.room.PlatformRoomDatabaseBuilderFactory
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.db.room.ZeroTransactionManager
import com.dalvifen.core.data.db.room.buildDalviFenRoomDatabase
import com.dalvifen.core.domain.user.data.UserData
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@ContributesTo(scope = AccountScope::class)
interface RoomDatabaseModule {

    /**
     * The builder is created from the current UserData accountId, so each account opens its own
     * database; SingleIn keeps one instance per scope, which every other provider then shares.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideRoomDatabase(
        factory: PlatformRoomDatabaseBuilderFactory,
        userData: UserData,
    ): DalviFenRoomDatabase =
        buildDalviFenRoomDatabase(factory.createAccountDatabaseBuilder(userData.accountId.value))

    /**
     * Wraps the same scoped instance, so close ends the database for every source built on it.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideAccountDatabaseLifecycle(database: DalviFenRoomDatabase): AccountDatabaseLifecycle =
        RoomAccountDatabaseLifecycle(database)

    /**
     * Transactions run against that same scoped database, using the injected dispatchers.
     */
    @Provides
    @SingleIn(AccountScope::class)
    fun provideTransactionManager(
        database: DalviFenRoomDatabase,
        dispatcherProvider: DispatcherProvider,
    ): TransactionManager =
        ZeroTransactionManager(database, dispatcherProvider)
}
