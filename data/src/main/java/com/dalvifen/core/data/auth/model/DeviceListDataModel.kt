package com.dalvifen.core.data.auth.model

import kotlinx.serialization.Serializable

/**
 * Device list response wrapper, decoded through [DeviceListDataModelSerializer].
 */
@Serializable(with = DeviceListDataModelSerializer::class)
data class DeviceListDataModel(
    val devices: List<DeviceInfoDataModel>,
)
