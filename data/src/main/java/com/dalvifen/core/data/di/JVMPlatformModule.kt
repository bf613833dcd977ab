/*
 * Supplies the JVM implementations of platform-facing interfaces to AppScope, each created once
 * per component by a no-argument constructor. DataModule consumes the dispatcher provider and
 * storage path provider; the remaining bindings cover the Room database builder factory, card
 * encryption and the two Didit settings providers.
 */
package com.dalvifen.core.data.di

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.data.db.room.PlatformRoomDatabaseBuilderFactory
import com.dalvifen.core.data.dispatcher.DefaultDispatcherProvider
import com.dalvifen.core.data.kyc.config.DiditCallbackUrlProvider
import com.dalvifen.core.data.kyc.config.DiditWorkflowIdProvider
import com.dalvifen.core.data.kyc.config.JvmDiditCallbackUrlProvider
import com.dalvifen.core.data.kyc.config.JvmDiditWorkflowIdProvider
import com.dalvifen.core.data.security.CardEncryption
import com.dalvifen.core.data.security.JvmCardEncryption
import com.dalvifen.core.data.store.JvmStoragePathProvider
import com.dalvifen.core.data.store.StoragePathProvider

import me.tatarka.inject.annotations.Provides

import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@ContributesTo(AppScope::class)
interface JVMPlatformModule {
    @Provides
    @SingleIn(AppScope::class)
    fun providePlatformRoomDatabaseBuilderFactory(): PlatformRoomDatabaseBuilderFactory =
        PlatformRoomDatabaseBuilderFactory()

    /**
     * Its default dispatcher backs the application coroutine scope built in DataModule.
     */
    @Provides
    @SingleIn(AppScope::class)
    fun provideDispatcherProvider(): DispatcherProvider = DefaultDispatcherProvider()

    /**
     * Every file path built in DataModule, api_environment.json and user_data.pb, is resolved by
     * this provider, so it decides where on disk app state lives.
     */
    @Provides
    @SingleIn(AppScope::class)
    fun provideStoragePathProvider(): StoragePathProvider = JvmStoragePathProvider()

    @Provides
    @SingleIn(AppScope::class)
    fun provideCardEncryption(): CardEncryption = JvmCardEncryption()

    @Provides
    @SingleIn(AppScope::class)
    fun provideDiditWorkflowIdProvider(): DiditWorkflowIdProvider = JvmDiditWorkflowIdProvider()

    @Provides
    @SingleIn(AppScope::class)
    fun provideDiditCallbackUrlProvider(): DiditCallbackUrlProvider = JvmDiditCallbackUrlProvider()
}
