/*
 * Provides one AppScope-wide ProtoStore for DeviceKeyStrengthPayload. It is kept in a file named
 * device_key_strength.pb at the path StoragePathProvider returns, on the real system file system.
 * The store is given the application-scoped coroutine scope and a default-constructed payload as
 * its defaultValue.
 */
package com.dalvifen.core.data.auth.di

import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.common.di.ApplicationScope
import com.dalvifen.core.data.auth.DeviceKeyStrengthPayload
import com.dalvifen.core.data.store.ProtoStore
import com.dalvifen.core.data.store.StoragePathProvider

import kotlinx.coroutines.CoroutineScope

import me.tatarka.inject.annotations.Provides

import okio.FileSystem

import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@ContributesTo(AppScope::class)
interface DeviceKeyStrengthModule {
    /**
     * Because this is SingleIn(AppScope), every consumer gets this same store over the same file.
     */
    @Provides
    @SingleIn(AppScope::class)
    fun provideDeviceKeyStrengthProtoStore(
        @ApplicationScope scope: CoroutineScope,
        storage: StoragePathProvider,
    ): ProtoStore<DeviceKeyStrengthPayload> = ProtoStore(
        fileSystem = FileSystem.SYSTEM,
        path = storage.file(name = "device_key_strength.pb"),
        serializer = DeviceKeyStrengthPayload.Companion.serializer(),
        defaultValue = DeviceKeyStrengthPayload(),
        scope = scope,
    )
}
