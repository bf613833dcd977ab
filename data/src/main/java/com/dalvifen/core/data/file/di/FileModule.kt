package com.dalvifen.core.data.file.di

import com.dalvifen.core.common.DispatcherProvider
import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.data.file.FileReader
import com.dalvifen.core.data.file.FileWriter
import com.dalvifen.core.data.file.ZeroFileReader
import com.dalvifen.core.data.file.ZeroFileWriter
import com.dalvifen.core.data.store.StoragePathProvider
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

/**
 * Anvil-based Dependency Injection module for the File component.
 * This module provides the implementations for the FileReader
 * and FileWriter interfaces, used for reading and writing files from the file system.
 */
@ContributesTo(AppScope::class)
public interface FileModule {

    /**
     * Provides the Singleton instance of the FileReader implementation.
     * This class is responsible for reading files from the local file system.
     */
    @Provides
    @SingleIn(AppScope::class)
    public fun provideFileReader(
        dispatcherProvider: DispatcherProvider,
    ): FileReader = ZeroFileReader(dispatcherProvider)

    /**
     * Provides the Singleton instance of the FileWriter implementation.
     * This class is responsible for writing files to the local file system.
     */
    @Provides
    @SingleIn(AppScope::class)
    public fun provideFileWriter(
        storagePathProvider: StoragePathProvider,
        dispatcherProvider: DispatcherProvider,
    ): FileWriter = ZeroFileWriter(storagePathProvider, dispatcherProvider)
}
