package com.dalvifen.core.data.featureflag.store

import co.touchlab.kermit.Logger
import com.dalvifen.core.data.store.ProtoStore
import com.dalvifen.core.domain.featureflag.FeatureFlagKey
import com.dalvifen.core.domain.featureflag.FeatureFlagOverrideStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Keeps the overrides in their [ProtoStore] file. A file that fails to load reads as no overrides,
 * and the next write replaces it.
 */
class ProtoFeatureFlagOverrideStore(
    private val store: ProtoStore<FeatureFlagOverridesPayload>,
) : FeatureFlagOverrideStore {
    private val logger = Logger.withTag("ProtoFeatureFlagOverrideStore")

    /**
     * Waits for the file to load, so the empty default is not reported as the stored overrides.
     */
    override fun getOverridesFlow(): Flow<Map<FeatureFlagKey, Boolean>> = flow {
        store.awaitInitialized()
        // Keeps emitting each later change of the file until collection stops.
        emitAll(store.data)
    }
        .map { it.toDomainMap() }
        .catch { error ->
            logger.e(error) { "Failed to read feature flag overrides; using none" }
            // After an error the flow emits the empty map once and completes; later file changes
            // are not seen.
            emit(emptyMap())
        }

    override suspend fun setOverride(key: FeatureFlagKey, value: Boolean) = store.update { it.withOverride(key, value) }

    override suspend fun removeOverride(key: FeatureFlagKey) = store.update { it.withoutOverride(key) }

    override suspend fun clearAllOverrides() = store.clear()

    /**
     * True even for an override set to false; only a missing key gives false.
     */
    override suspend fun hasOverride(key: FeatureFlagKey): Boolean = getOverride(key) != null

    override suspend fun getOverride(key: FeatureFlagKey): Boolean? = getAllOverrides()[key]

    /**
     * A failed read returns the empty map rather than throwing, so hasOverride and getOverride
     * then report none.
     */
    override suspend fun getAllOverrides(): Map<FeatureFlagKey, Boolean> =
        runCatching { store.currentValue().toDomainMap() }.getOrDefault(emptyMap())
}
