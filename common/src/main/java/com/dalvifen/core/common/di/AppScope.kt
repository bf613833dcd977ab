package com.dalvifen.core.common.di

import me.tatarka.inject.annotations.Scope

/**
 * Marker scope type for application-level dependency injection.
 */
@Scope
annotation class AppScope
