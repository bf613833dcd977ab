/*
 * Answers every flag with its defaultValue, both for the one-off read and as a flow that emits
 * that one value and completes, so observe() returns right after setting status.
 */
package com.dalvifen.core.presentation.ui.featureflag

import com.dalvifen.core.domain.featureflag.FeatureFlag
import com.dalvifen.core.domain.featureflag.FeatureFlagProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal object PreviewFeatureFlagProvider : FeatureFlagProvider {
    override fun isFeatureEnabled(featureFlag: FeatureFlag): Boolean =
        featureFlag.defaultValue

    override fun observeFeatureFlagEnabled(featureFlag: FeatureFlag): Flow<Boolean> =
        flowOf(featureFlag.defaultValue)
}
