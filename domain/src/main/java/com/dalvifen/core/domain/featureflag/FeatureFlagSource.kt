/*
 * Names which layer supplied a flag's value: registry default, remote, or override.
 */
package com.dalvifen.core.domain.featureflag

enum class FeatureFlagSource {
    LOCAL_REGISTRY,
    REMOTE,
    OVERRIDE,
}
