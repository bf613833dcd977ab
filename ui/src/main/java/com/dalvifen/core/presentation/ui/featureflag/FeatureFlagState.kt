/*
 * A read-only view of one flag's current status, where enabled is true only when status is
 * Enabled.
 */
package com.dalvifen.core.presentation.ui.featureflag

import com.dalvifen.core.domain.featureflag.FeatureFlag
import com.dalvifen.core.domain.featureflag.FeatureFlagStatus

interface FeatureFlagState {
    val featureFlag: FeatureFlag
    val status: FeatureFlagStatus

    val enabled: Boolean
        get() = status == FeatureFlagStatus.Enabled
}
