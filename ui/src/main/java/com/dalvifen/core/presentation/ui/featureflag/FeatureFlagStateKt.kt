/*
 * Hands callers the remembered, provider-backed flag state only through the read-only
 * FeatureFlagState type, hiding its mutable setter.
 */
@file:JvmName("FeatureFlagStateKt")

package com.dalvifen.core.presentation.ui.featureflag

import androidx.compose.runtime.Composable
import com.dalvifen.core.domain.featureflag.FeatureFlag

@Composable
fun rememberFeatureFlagState(featureFlag: FeatureFlag): FeatureFlagState {
    return rememberMutableFeatureFlagState(featureFlag)
}
