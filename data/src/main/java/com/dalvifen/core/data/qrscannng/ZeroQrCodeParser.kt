/*
 * Turns scanned QR text into QrCodeData in three stages that run in order: parse the trimmed text
 * as a ktor Url, check its scheme, host and path, then read appId, userCode and expires from the
 * query. Each stage reports its first problem as a QrCodeParseError, and a failure skips the later
 * stages. The injected Clock is read once, to reject expired codes.
 */
package com.dalvifen.core.data.qrscannng

import com.dalvifen.core.common.toUuid
import com.dalvifen.core.domain.qrscanning.QrCodeData
import com.dalvifen.core.domain.qrscanning.QrCodeParseError
import com.dalvifen.core.domain.qrscanning.QrCodeParseResult
import com.dalvifen.core.domain.qrscanning.QrCodeParser
import io.ktor.http.Parameters
import io.ktor.http.Url
import java.util.Locale
import kotlin.time.Clock

/**
 * Parses login QR code URIs into validated [QrCodeData], reporting problems
 * as [QrCodeParseError] values instead of throwing.
 */
class ZeroQrCodeParser(
    private val clock: Clock
) : QrCodeParser {

    /**
     * Trimming here means URL parsing and the stored rawUrl both see the text without surrounding
     * whitespace.
     */
    override fun parse(content: String): QrCodeParseResult =
        when (val outcome = parseInternal(content.trim())) {
            is ParserOutcome.Success -> QrCodeParseResult.Success(outcome.data)
            is ParserOutcome.Failure -> QrCodeParseResult.Error(outcome.reason)
        }

    private fun parseInternal(trimmedContent: String): ParserOutcome {
        // Null only for empty input. Otherwise it holds the parsed Url or the exception that Url
        // construction threw.
        val urlResult: Result<Url>? = trimmedContent.takeIf { it.isNotEmpty() }?.let {
            runCatching { Url(it) }
        }

        // Empty input is checked before urlResult, so blank QR text reports InvalidScheme. An
        // IllegalArgumentException from parsing also maps to InvalidScheme, and any other
        // exception maps to Unknown with its message.
        val earlyOutcome: ParserOutcome? = when {
            trimmedContent.isEmpty() -> ParserOutcome.Failure(QrCodeParseError.InvalidScheme)
            urlResult?.isFailure == true -> {
                val throwable = requireNotNull(urlResult.exceptionOrNull())
                ParserOutcome.Failure(
                    reason = when (throwable) {
                        is IllegalArgumentException -> QrCodeParseError.InvalidScheme
                        else -> QrCodeParseError.Unknown(throwable.message)
                    }
                )
            }
            else -> null
        }

        if (earlyOutcome != null) {
            return earlyOutcome
        }

        // Cannot fail, because empty input and failed parses have already returned above.
        val url = requireNotNull(urlResult?.getOrNull())
        val validationError = validateUrl(url)
        if (validationError != null) {
            return ParserOutcome.Failure(validationError)
        }

        // The current time is read once, in epoch milliseconds, so the expiry check compares
        // against a single instant.
        return when (val parameterOutcome = extractParameters(url.parameters, clock.now().toEpochMilliseconds())) {
            is ParameterOutcome.Success -> {
                ParserOutcome.Success(
                    QrCodeData(
                        appId = parameterOutcome.appId.toUuid(),
                        userCode = parameterOutcome.userCode,
                        expires = parameterOutcome.expires,
                        rawUrl = trimmedContent
                    )
                )
            }

            is ParameterOutcome.Failure -> ParserOutcome.Failure(parameterOutcome.reason)
        }
    }

    private fun validateUrl(url: Url): QrCodeParseError? {
        val scheme = url.protocol.name.lowercase(Locale.ROOT)
        val isWeb = scheme in ALLOWED_WEB_SCHEMES
        // Outer slashes are stripped. So "/login/" becomes "login" and matches exactly, "/login/x"
        // matches through the prefix check, and "/loginx" matches neither.
        val normalizedPath = url.encodedPath.trim('/')
        val matchesPath = EXPECTED_HTTPS_PATHS.any { expectedPath ->
            normalizedPath.equals(expectedPath, ignoreCase = true) ||
                normalizedPath.startsWith("$expectedPath/", ignoreCase = true)
        }

        val validEndpoint = when {
            isWeb -> {
                val matchesDomain = url.host.lowercase(Locale.ROOT) in EXPECTED_HTTPS_HOSTS
                matchesDomain && matchesPath
            }

            // Custom schemes need only a matching host, compared case-insensitively, and their
            // path is not checked.
            scheme in ALLOWED_CUSTOM_SCHEMES -> EXPECTED_CUSTOM_HOSTS.any { expectedHost ->
                url.host.equals(expectedHost, ignoreCase = true)
            }

            else -> false
        }

        // An endpoint problem is reported before a missing query, so a wrong host with no query
        // yields InvalidScheme.
        return when {
            !validEndpoint -> QrCodeParseError.InvalidScheme
            url.encodedQuery.isEmpty() -> QrCodeParseError.MissingQuery
            else -> null
        }
    }

    private fun extractParameters(parameters: Parameters, currentTimeMillis: Long): ParameterOutcome {
        val appId = parameters.normalizedValue(APP_ID_KEY)
        val userCode = parameters.normalizedValue(USER_CODE_KEY)
        val expiresRaw = parameters.normalizedValue(EXPIRES_KEY)

        // The checks run in this order, so a URL missing both appId and expires reports
        // MissingAppId. A key whose values are all blank counts as missing.
        val missingError = when {
            appId == null -> QrCodeParseError.MissingAppId
            userCode == null -> QrCodeParseError.MissingUserCode
            expiresRaw == null -> QrCodeParseError.MissingExpires
            else -> null
        }

        if (missingError != null) {
            return ParameterOutcome.Failure(missingError)
        }

        val expiresText = requireNotNull(expiresRaw)
        val expires = expiresText.toLongOrNull()

        // Non-numeric or out-of-range text such as "12.5" makes toLongOrNull return null, which
        // becomes InvalidExpires. Expiry is inclusive: with now at 1000, expires=1000 is Expired
        // and 1001 passes.
        val timestampError = when {
            expires == null -> QrCodeParseError.InvalidExpires(expiresText)
            expires <= currentTimeMillis -> QrCodeParseError.Expired
            else -> null
        }

        if (timestampError != null) {
            return ParameterOutcome.Failure(timestampError)
        }

        return ParameterOutcome.Success(
            appId = requireNotNull(appId),
            userCode = requireNotNull(userCode),
            expires = expires!!
        )
    }

    private companion object {
        private const val APP_ID_KEY = "appId"
        private const val USER_CODE_KEY = "userCode"
        private const val EXPIRES_KEY = "expires"

        private val EXPECTED_CUSTOM_HOSTS = setOf("auth", "login")
        private val EXPECTED_HTTPS_PATHS = setOf("auth", "login")
        private val EXPECTED_HTTPS_HOSTS = setOf("open.qrlogin.example", "qrlogin.example")
        private val ALLOWED_WEB_SCHEMES = setOf("https")
        /**
         * setOf keeps insertion order, so first() adds open.qrlogin.example as a custom scheme
         * alongside zero-account.
         */
        private val ALLOWED_CUSTOM_SCHEMES = setOf("zero-account", EXPECTED_HTTPS_HOSTS.first())
    }
}

/**
 * Returns the first non-blank value for the given [key], trimmed, or `null` if absent.
 */
private fun Parameters.normalizedValue(key: String): String? {
    // getAll returns null when the key is absent. If a repeated key's first value is blank, the
    // next non-blank value is used after trimming.
    val values = getAll(key) ?: return null
    return values.asSequence()
        .map { it.trim() }
        .firstOrNull { it.isNotEmpty() }
}
