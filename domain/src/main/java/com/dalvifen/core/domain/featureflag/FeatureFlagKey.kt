/*
 * Wraps a flag key; construction throws IllegalArgumentException when the key is blank.
 */
package com.dalvifen.core.domain.featureflag

@JvmInline
value class FeatureFlagKey(val value: String) {
    init {
        require(value.isNotBlank()) { "Feature flag key must not be blank." }
    }
}
