/*
 * Holds the parser's internal result, finished QrCodeData or a QrCodeParseError, until parse maps
 * it to QrCodeParseResult.
 */
package com.dalvifen.core.data.qrscannng

import com.dalvifen.core.domain.qrscanning.QrCodeData
import com.dalvifen.core.domain.qrscanning.QrCodeParseError

internal sealed interface ParserOutcome {
    data class Success(val data: QrCodeData) : ParserOutcome
    data class Failure(val reason: QrCodeParseError) : ParserOutcome
}
