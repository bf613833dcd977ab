package com.dalvifen.core.domain.featureflag

import kotlinx.coroutines.flow.Flow

/**
 * Holds per-key boolean overrides that take priority over remote and default values.
 */
interface FeatureFlagOverrideStore {
    /**
     * Observe all override values as a reactive stream.
     * Emits initial state and all subsequent changes.
     */
    fun getOverridesFlow(): Flow<Map<FeatureFlagKey, Boolean>>

    /**
     * Override 값 설정
     */
    suspend fun setOverride(key: FeatureFlagKey, value: Boolean)

    /**
     * Override 값 제거
     */
    suspend fun removeOverride(key: FeatureFlagKey)

    /**
     * 모든 override 값 제거
     */
    suspend fun clearAllOverrides()

    /**
     * Override 존재 여부 확인
     */
    suspend fun hasOverride(key: FeatureFlagKey): Boolean

    /**
     * Override 값 조회
     */
    suspend fun getOverride(key: FeatureFlagKey): Boolean?

    /**
     * 모든 override 값 조회
     */
    suspend fun getAllOverrides(): Map<FeatureFlagKey, Boolean>
}
