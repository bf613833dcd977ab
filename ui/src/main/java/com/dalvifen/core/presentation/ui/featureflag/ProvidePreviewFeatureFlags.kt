/*
 * Runs content with LocalFeatureFlagProvider bound to PreviewFeatureFlagProvider, so flag states
 * read inside it resolve every flag to its default.
 */
package com.dalvifen.core.presentation.ui.featureflag

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun ProvidePreviewFeatureFlags(
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        LocalFeatureFlagProvider provides PreviewFeatureFlagProvider,
        content = content
    )
}
