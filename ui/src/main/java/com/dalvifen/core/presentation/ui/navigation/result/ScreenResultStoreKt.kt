/*
 * Exposes the ScreenResultStore through composition; reading it with no provider above throws
 * IllegalStateException through error.
 */
@file:JvmName("ScreenResultStoreKt")

package com.dalvifen.core.presentation.ui.navigation.result

import androidx.compose.runtime.staticCompositionLocalOf

val LocalScreenResultStore =
    staticCompositionLocalOf<ScreenResultStore> {
        error("ScreenResultStore not provided. Wrap app with CompositionLocalProvider.")
    }
