/*
 * Registers feature-flag storage and management in the app-scope dependency graph, with every
 * provider held as a single instance per AppScope. A ProtoStore of FeatureFlagOverridesPayload,
 * kept in the "feature_flags.pb" file on the system file system, backs
 * ProtoFeatureFlagOverrideStore. That override store, the app info and the application coroutine
 * scope then build one ZeroFeatureFlagManager, which is exposed under both FeatureFlagProvider and
 * FeatureFlagManager.
 */
package com.dalvifen.core.data.featureflag.di

import com.dalvifen.core.common.app.AppInfo
import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.common.di.ApplicationScope
import com.dalvifen.core.data.featureflag.ZeroFeatureFlagManager
import com.dalvifen.core.data.featureflag.store.FeatureFlagOverridesPayload
import com.dalvifen.core.data.featureflag.store.ProtoFeatureFlagOverrideStore
import com.dalvifen.core.data.store.ProtoStore
import com.dalvifen.core.data.store.StoragePathProvider
import com.dalvifen.core.domain.featureflag.FeatureFlagManager
import com.dalvifen.core.domain.featureflag.FeatureFlagOverrideStore
import com.dalvifen.core.domain.featureflag.FeatureFlagProvider
import kotlinx.coroutines.CoroutineScope
import me.tatarka.inject.annotations.Provides
import okio.FileSystem
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@ContributesTo(AppScope::class)
interface FeatureFlagModule {

    /**
     * Hands the store the payload serializer and a payload with no overrides, and runs it in the
     * application scope.
     */
    @Provides
    @SingleIn(AppScope::class)
    fun provideFeatureFlagProtoStore(
        @ApplicationScope scope: CoroutineScope,
        storage: StoragePathProvider,
    ): ProtoStore<FeatureFlagOverridesPayload> =
        ProtoStore(
            FileSystem.SYSTEM,
            storage.file("feature_flags.pb"),
            FeatureFlagOverridesPayload.serializer(),
            FeatureFlagOverridesPayload(),
            scope,
        )

    @Provides
    @SingleIn(AppScope::class)
    fun provideFeatureFlagOverrideStore(
        store: ProtoStore<FeatureFlagOverridesPayload>,
    ): FeatureFlagOverrideStore = ProtoFeatureFlagOverrideStore(store)

    @Provides
    @SingleIn(AppScope::class)
    fun provideZeroFeatureFlagManager(
        @ApplicationScope scope: CoroutineScope,
        appInfo: AppInfo,
        overrideStore: FeatureFlagOverrideStore,
    ): ZeroFeatureFlagManager = ZeroFeatureFlagManager(scope, appInfo, overrideStore)

    /**
     * Returns the already-built manager rather than a new one, so this interface and
     * FeatureFlagManager resolve to the same object.
     */
    @Provides
    @SingleIn(AppScope::class)
    fun provideFeatureFlagProvider(manager: ZeroFeatureFlagManager): FeatureFlagProvider = manager

    @Provides
    @SingleIn(AppScope::class)
    fun provideFeatureFlagManager(manager: ZeroFeatureFlagManager): FeatureFlagManager = manager
}
