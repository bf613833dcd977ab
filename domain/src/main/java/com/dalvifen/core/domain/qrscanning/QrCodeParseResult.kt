/*
 * Holds a parse outcome: either QrCodeData or a QrCodeParseError reason.
 */
package com.dalvifen.core.domain.qrscanning

sealed interface QrCodeParseResult {
    data class Success(val data: QrCodeData) : QrCodeParseResult
    data class Error(val reason: QrCodeParseError) : QrCodeParseResult
}
