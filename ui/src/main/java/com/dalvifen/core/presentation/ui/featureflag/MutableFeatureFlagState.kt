/*
 * Keeps one flag's status in Compose snapshot state, so readers recompose on change. It starts
 * from a synchronous provider read, then observe() overwrites it with each value the provider's
 * flow emits.
 */
package com.dalvifen.core.presentation.ui.featureflag

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dalvifen.core.domain.featureflag.FeatureFlag
import com.dalvifen.core.domain.featureflag.FeatureFlagProvider
import com.dalvifen.core.domain.featureflag.FeatureFlagStatus

internal class MutableFeatureFlagState(
    override val featureFlag: FeatureFlag,
    private val featureFlagProvider: FeatureFlagProvider,
) : FeatureFlagState {
    override var status: FeatureFlagStatus by mutableStateOf(initialStatus())

    internal suspend fun observe() {
        // Suspends while the flow stays open, so the calling coroutine's lifetime bounds how long
        // updates arrive.
        featureFlagProvider.observeFeatureFlagEnabled(featureFlag).collect { enabled ->
            status = toFeatureFlagStatus(enabled)
        }
    }

    // Falls back to the flag's default value if the provider throws.
    private fun initialStatus(): FeatureFlagStatus {
        val enabled = runCatching { featureFlagProvider.isFeatureEnabled(featureFlag) }
            .getOrDefault(featureFlag.defaultValue)

        return toFeatureFlagStatus(enabled)
    }
}
