/*
 * Binds TimeProvider to the SystemTimeProvider object itself, not a new instance, so every
 * injection of TimeProvider in AppScope shares that one system-time source.
 */
package com.dalvifen.core.data.di

import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.common.time.TimeProvider

import me.tatarka.inject.annotations.Provides

import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@ContributesTo(AppScope::class)
interface TimeProviderModule {
    @Provides
    @SingleIn(AppScope::class)
    fun provideTimeProvider(): TimeProvider = SystemTimeProvider
}
