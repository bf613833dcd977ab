package com.dalvifen.core.common.validation

private const val MAX_REQUEST_FIELDS = 50
private const val MAX_KEY_LENGTH = 100
private const val MAX_VALUE_LENGTH = 1000

/**
 * Best-effort generic request data validation.
 *
 * This only bounds field counts and control characters. It is not a domain validator and must
 * not be the sole defense against semantic request tampering. Authoritative validation belongs
 * in the owning feature/integration tier, where the endpoint contract and user capability are
 * known.
 */
fun Map<String, String>.isValidRequestData(): Boolean {
    // Checked before iterating so oversized maps are rejected without scanning any entries.
    if (size > MAX_REQUEST_FIELDS) return false

    // Empty maps pass. Keys must be 1 to 100 ASCII letters, digits or underscores; values up to
    // 1000 chars with no ASCII control characters, which includes tab and newline.
    return entries.all { (key, value) ->
        key.matches(Regex("^[a-zA-Z0-9_]{1,$MAX_KEY_LENGTH}$")) &&
            value.length <= MAX_VALUE_LENGTH &&
            !value.contains(Regex("[\\x00-\\x1F\\x7F]"))
    }
}

/**
 * Best-effort transport hygiene helper.
 *
 * This removes control characters and enforces a size cap, but it does not perform semantic
 * validation or replace feature-owned input validation.
 */
fun String.sanitizeForTransmission(maxLength: Int = MAX_VALUE_LENGTH): String {
    // Trimming runs after truncation, so output can be shorter than maxLength; for example, 1000
    // chars ending in spaces lose those spaces.
    return this
        .replace(Regex("[\\x00-\\x1F\\x7F]"), "")
        .take(maxLength)
        .trim()
}
