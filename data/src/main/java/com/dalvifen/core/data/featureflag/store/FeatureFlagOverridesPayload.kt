/*
 * A serializable list of flag overrides, with lookups and update helpers; each update returns a
 * new copy and leaves the original unchanged.
 */
package com.dalvifen.core.data.featureflag.store

import com.dalvifen.core.domain.featureflag.FeatureFlagKey
import kotlinx.serialization.Serializable

@Serializable
data class FeatureFlagOverridesPayload(
    val overrides: List<FeatureFlagOverridePayload> = emptyList(),
) {
    /**
     * If a key appeared twice, associate would keep the later entry's value.
     */
    fun toDomainMap(): Map<FeatureFlagKey, Boolean> =
        overrides.associate { FeatureFlagKey(it.key) to it.value }

    fun overrideFor(key: FeatureFlagKey): Boolean? =
        overrides.firstOrNull { it.key == key.value }?.value

    fun withOverride(key: FeatureFlagKey, value: Boolean): FeatureFlagOverridesPayload {
        // Dropping any existing entry first keeps at most one entry per key; the new entry goes
        // last.
        val updated = overrides.filterNot { it.key == key.value } + FeatureFlagOverridePayload(key.value, value)
        return copy(overrides = updated)
    }

    fun withoutOverride(key: FeatureFlagKey): FeatureFlagOverridesPayload =
        copy(overrides = overrides.filterNot { it.key == key.value })
}
