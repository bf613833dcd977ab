/*
 * Carries the result of reading the QR query: the three extracted values, or the error that
 * stopped extraction.
 */
package com.dalvifen.core.data.qrscannng

import com.dalvifen.core.domain.qrscanning.QrCodeParseError

internal sealed interface ParameterOutcome {
    data class Success(
        val appId: String,
        val userCode: String,
        val expires: Long
    ) : ParameterOutcome

    data class Failure(val reason: QrCodeParseError) : ParameterOutcome
}
