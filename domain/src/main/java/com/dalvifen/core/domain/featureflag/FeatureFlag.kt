/*
 * Defines the closed set of feature flags, each a singleton carrying a non-blank key, a LOCAL or
 * REMOTE type, a fallback value and a description. The companion list gathers them so they can be
 * iterated.
 */
package com.dalvifen.core.domain.featureflag

sealed interface FeatureFlag {
    val key: FeatureFlagKey
    val type: FeatureFlagType
    val defaultValue: Boolean
    val description: String

    data object LocalOverrideTest : FeatureFlag {
        override val key: FeatureFlagKey = FeatureFlagKey("local_override_test")
        override val type: FeatureFlagType = FeatureFlagType.LOCAL
        override val defaultValue: Boolean = false
        override val description: String =
            "Development-only flag used to validate local override behavior."
    }

    data object KmpKycEnabled : FeatureFlag {
        /**
         * Keys are plain strings, so this hyphenated key must match character for character
         * wherever it is looked up.
         */
        override val key: FeatureFlagKey = FeatureFlagKey("kmp-kyc-enabled")
        override val type: FeatureFlagType = FeatureFlagType.LOCAL
        override val defaultValue: Boolean = false
        override val description: String =
            "Enables the KMP identity verification entry point."
    }

    companion object {
        /**
         * The sealed hierarchy does not fill this list, so each new flag object must be added here
         * by hand.
         */
        val all: List<FeatureFlag> = listOf(
            LocalOverrideTest,
            KmpKycEnabled,
        )
    }
}
