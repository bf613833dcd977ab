/*
 * Turns raw QR text into a QrCodeParseResult holding data or an error.
 */
package com.dalvifen.core.domain.qrscanning

interface QrCodeParser {
    fun parse(content: String): QrCodeParseResult
}
