/*
 * Lists the ways QR content can fail to parse; only InvalidExpires and Unknown carry data, namely
 * the raw expiry text and an optional message.
 */
package com.dalvifen.core.domain.qrscanning

sealed interface QrCodeParseError {
    data object InvalidScheme : QrCodeParseError
    data object MissingQuery : QrCodeParseError
    data object MissingAppId : QrCodeParseError
    data object MissingUserCode : QrCodeParseError
    data object MissingExpires : QrCodeParseError
    data class InvalidExpires(val rawValue: String) : QrCodeParseError
    data object Expired : QrCodeParseError
    data class Unknown(val message: String?) : QrCodeParseError
}
