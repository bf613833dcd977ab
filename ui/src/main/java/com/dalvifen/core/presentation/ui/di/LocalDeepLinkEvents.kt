package com.dalvifen.core.presentation.ui.di

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.dalvifen.core.common.deeplink.DeepLinkEvents

/**
 * CompositionLocal for accessing DeepLinkEvents from Compose UI.
 *
 * Provides access to deep link events from anywhere in the composition tree.
 * Must be provided explicitly; reading it without a provider throws.
 *
 * Usage in composables:
 * ```
 * @Composable
 * fun MyScreen() {
 *     val deepLinkEvents = LocalDeepLinkEvents.current
 * }
 * ```
 */
val LocalDeepLinkEvents: ProvidableCompositionLocal<DeepLinkEvents> =
    staticCompositionLocalOf {
        // The default factory runs only when no provider is found, so a missing provider fails on
        // the first read instead of yielding a placeholder.
        error("No DeepLinkEvents provided")
    }
