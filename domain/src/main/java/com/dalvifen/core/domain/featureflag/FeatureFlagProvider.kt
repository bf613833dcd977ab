package com.dalvifen.core.domain.featureflag

import kotlinx.coroutines.flow.Flow

/**
 * Feature Flag 값 조회를 위한 인터페이스
 *
 * 읽기 전용 접근으로, isFeatureEnabled 및 observeFeatureFlagEnabled만 포함합니다.
 */
interface FeatureFlagProvider {
    /**
     * Flag의 현재 effective value를 반환합니다. 없을 경우 기본값을 반환합니다.
     *
     * 우선순위: override null? > remote null? > default
     *
     * @param featureFlag 조회할 feature flag
     * @return override 값 > remote 값 > default 값 중 첫 번째 non-null 값
     */
    fun isFeatureEnabled(featureFlag: FeatureFlag): Boolean

    /**
     * Override → remote → default 순서로 resolve된 값의 stream을 반환합니다. override가 set되면
     * 즉시 observer에 전파됩니다.
     *
     * @param featureFlag 관찰할 feature flag
     * @return flag value의 Flow
     */
    fun observeFeatureFlagEnabled(featureFlag: FeatureFlag): Flow<Boolean>
}
