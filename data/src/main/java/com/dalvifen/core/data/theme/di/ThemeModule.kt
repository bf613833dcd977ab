/*
 * Wires theme preferences into the app-scoped dependency graph. One provider builds a single
 * file-backed store on the real file system, and a second wraps that same store instance in the
 * repository that callers reach through the domain interface.
 */
package com.dalvifen.core.data.theme.di

import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.common.di.ApplicationScope
import com.dalvifen.core.data.store.ProtoStore
import com.dalvifen.core.data.store.StoragePathProvider
import com.dalvifen.core.data.theme.ThemePreferencesPayload
import com.dalvifen.core.data.theme.repository.ZeroThemeRepository
import com.dalvifen.core.domain.theme.repository.ThemeRepository
import kotlinx.coroutines.CoroutineScope
import me.tatarka.inject.annotations.Provides
import okio.FileSystem
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * Theme-preference graph contribution.
 *
 * The [ProtoStore] backing the theme file is a `@SingleIn(AppScope)` binding over the
 * [ApplicationScope] coroutine scope and [StoragePathProvider]. [ZeroThemeRepository] is
 * bound to the domain [ThemeRepository] port.
 */
@ContributesTo(AppScope::class)
interface ThemeModule {
    /**
     * Being scoped to the app graph, every consumer shares one store for the file named here,
     * resolved through the storage provider. An empty payload is passed as the default value.
     */
    @Provides
    @SingleIn(AppScope::class)
    fun provideThemeProtoStore(
        @ApplicationScope scope: CoroutineScope,
        storage: StoragePathProvider,
    ): ProtoStore<ThemePreferencesPayload> = ProtoStore(
        fileSystem = FileSystem.SYSTEM,
        path = storage.file("theme_preferences.pb"),
        serializer = ThemePreferencesPayload.serializer(),
        defaultValue = ThemePreferencesPayload(),
        scope = scope,
    )

    /**
     * The store parameter receives the singleton from the provider above, so every repository read
     * and write goes through that one instance.
     */
    @Provides
    @SingleIn(AppScope::class)
    fun provideThemeRepository(
        store: ProtoStore<ThemePreferencesPayload>,
    ): ThemeRepository = ZeroThemeRepository(store)
}
