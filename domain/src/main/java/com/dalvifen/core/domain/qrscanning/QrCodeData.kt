package com.dalvifen.core.domain.qrscanning

import com.dalvifen.core.common.Uuid

/**
 * A parsed login QR code: the app asking, its user code, the expiry (epoch millis) and the
 * scanned text.
 */
data class QrCodeData(
    val appId: Uuid,
    val userCode: String,
    val expires: Long,
    val rawUrl: String,
)
