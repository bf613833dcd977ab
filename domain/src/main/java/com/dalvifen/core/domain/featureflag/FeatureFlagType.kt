/*
 * Classifies each flag as LOCAL or REMOTE; both declared flags use LOCAL.
 */
package com.dalvifen.core.domain.featureflag

enum class FeatureFlagType {
    LOCAL,
    REMOTE,
}
