/*
 * One stored flag override: a raw key string and its boolean value.
 */
package com.dalvifen.core.data.featureflag.store

import kotlinx.serialization.Serializable

@Serializable
data class FeatureFlagOverridePayload(
    val key: String,
    val value: Boolean,
)
