/*
 * Shows the enabled or disabled composable slot based on the remembered status of a feature flag.
 * The single-content overload forwards to the two-slot one without a disabled slot.
 */
package com.dalvifen.core.presentation.ui.featureflag

import androidx.compose.runtime.Composable
import com.dalvifen.core.domain.featureflag.FeatureFlag
import com.dalvifen.core.domain.featureflag.FeatureFlagStatus

@Composable
fun RequireFeatureFlag(
    featureFlag: FeatureFlag,
    content: @Composable () -> Unit,
) {
    RequireFeatureFlag(
        featureFlag = featureFlag,
        enabled = content,
    )
}

@Composable
fun RequireFeatureFlag(
    featureFlag: FeatureFlag,
    enabled: @Composable () -> Unit,
    disabled: (@Composable () -> Unit)? = null,
) {
    val state = rememberFeatureFlagState(featureFlag)
    when (state.status) {
        FeatureFlagStatus.Enabled -> enabled()
        // With no disabled slot given, nothing is drawn while the flag is off.
        FeatureFlagStatus.Disabled -> disabled?.invoke()
    }
}
