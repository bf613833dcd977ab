/*
 * Shares one ZeroViewModelProvider through Compose. Reading it with no value provided higher in
 * the tree throws IllegalStateException.
 */
package com.dalvifen.core.common.di

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal for providing ViewModelProvider across the app
 */
val LocalViewModelProvider: ProvidableCompositionLocal<ZeroViewModelProvider> =
    staticCompositionLocalOf<ZeroViewModelProvider> {
        error("No ViewModelProvider provided")
    }
