package com.dalvifen.core.data.di

import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.data.db.room.PlatformRoomDatabaseBuilderFactory

import me.tatarka.inject.annotations.Provides

import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * The JVM Room builder factory, split from JVMPlatformModule so that the platform bindings build
 * apart from the Room database.
 */
@ContributesTo(AppScope::class)
interface JVMPlatformRoomModule {
    @Provides
    @SingleIn(AppScope::class)
    fun providePlatformRoomDatabaseBuilderFactory(): PlatformRoomDatabaseBuilderFactory =
        PlatformRoomDatabaseBuilderFactory()
}
