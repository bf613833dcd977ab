/*
 * Gives a flag's on or off state as two objects instead of a Boolean.
 */
package com.dalvifen.core.domain.featureflag

sealed interface FeatureFlagStatus {
    data object Enabled : FeatureFlagStatus
    data object Disabled : FeatureFlagStatus
}
