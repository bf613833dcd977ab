/*
 * Checks email strings against a pattern; create returns null instead of a wrapper when the value
 * fails.
 */
package com.dalvifen.core.domain.profile.model

@JvmInline
value class EmailAddress(val value: String) {
    companion object {
        private val EMAIL_REGEX = Regex("""^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}$""")

        fun isValid(value: String): Boolean =
            EMAIL_REGEX.matches(value)

        fun create(value: String): EmailAddress? =
            if (isValid(value)) EmailAddress(value) else null
    }
}
