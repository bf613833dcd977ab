package com.dalvifen.core.domain.featureflag

/**
 * Feature Flag 전체 관리를 위한 인터페이스
 *
 * [FeatureFlagProvider]를 확장하며 set/get/clear를 포함합니다.
 * - Local flag: [setLocalFlagValue]로 기본값 설정
 * - Remote flag: [setOverride]로 원격값 덮어쓰기 (set only)
 */
interface FeatureFlagManager : FeatureFlagProvider {

    /**
     * Flag의 최종 인식값 반환 (Local/Remote/Override 우선순위 적용)
     *
     * @param featureFlag 조회할 feature flag
     * @return override 값 > remote 값 > default 값 중 첫 번째 non-null
     */
    suspend fun getEffectiveValue(featureFlag: FeatureFlag): Boolean

    /**
     * Flag의 기원 정보 반환. override/remote/local(default) 중 하나.
     *
     * @param featureFlag 조회할 feature flag
     * @return flag 기원 정보
     */
    suspend fun getFeatureFlagSource(featureFlag: FeatureFlag): FeatureFlagSource

    /**
     * Override값을 설정하여 원격값을 오버라이드.
     * Remote flag에 대한 개별 오버라이드로 사용합니다.
     *
     * @param featureFlag 오버라이드할 feature flag
     * @param value 오버라이드 값
     */
    suspend fun setOverride(featureFlag: FeatureFlag, value: Boolean)

    /**
     * Override값을 제거하여 원격값(또는 없으면 기본값)을 사용.
     *
     * @param featureFlag 제거할 feature flag
     */
    suspend fun removeOverride(featureFlag: FeatureFlag)

    /**
     * 모든 Override값을 제거
     */
    suspend fun clearAllOverrides()

    /**
     * Local flag의 기본값 설정.
     *
     * @param featureFlag 설정할 feature flag
     * @param value 설정할 값
     */
    suspend fun setLocalFlagValue(featureFlag: FeatureFlag, value: Boolean)
}
