/*
 * Carries the FeatureFlagProvider through the composition; reading it with no provider above
 * throws, and ProvidePreviewFeatureFlags supplies one.
 */
package com.dalvifen.core.presentation.ui.featureflag

import androidx.compose.runtime.staticCompositionLocalOf
import com.dalvifen.core.domain.featureflag.FeatureFlagProvider

val LocalFeatureFlagProvider = staticCompositionLocalOf<FeatureFlagProvider> {
    error("FeatureFlagProvider not provided. Wrap app with CompositionLocalProvider.")
}
