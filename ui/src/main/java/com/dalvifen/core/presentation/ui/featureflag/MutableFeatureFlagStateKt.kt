/*
 * Creates and remembers one MutableFeatureFlagState per flag and provider pair, and starts its
 * observation in an effect keyed the same way.
 */
@file:JvmName("MutableFeatureFlagStateKt")

package com.dalvifen.core.presentation.ui.featureflag

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.dalvifen.core.domain.featureflag.FeatureFlag
import com.dalvifen.core.domain.featureflag.FeatureFlagStatus

@Composable
internal fun rememberMutableFeatureFlagState(featureFlag: FeatureFlag): MutableFeatureFlagState {
    val provider = LocalFeatureFlagProvider.current
    val featureFlagState = remember(featureFlag, provider) {
        MutableFeatureFlagState(
            featureFlag = featureFlag,
            featureFlagProvider = provider
        )
    }

    // Keys match remember's, so a changed flag or provider cancels the old collection and observes
    // the new state; leaving composition cancels it.
    LaunchedEffect(featureFlag, provider) {
        featureFlagState.observe()
    }

    return featureFlagState
}

internal fun toFeatureFlagStatus(enabled: Boolean) =
    if (enabled) {
        FeatureFlagStatus.Enabled
    } else {
        FeatureFlagStatus.Disabled
    }
