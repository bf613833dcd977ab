/*
 * Wraps a phone string that has passed the format check; the private constructor means instances
 * come only from create.
 */
package com.dalvifen.core.domain.profile.model

@JvmInline
value class PhoneNumber private constructor(val value: String) {
    companion object {
        // Optional leading '+', then 7 to 15 digits
        private val PHONE_REGEX = Regex("^\\+?\\d{7,15}$")

        /**
         * Invalid input gives null; for example, "+123456" has six digits, so it fails the
         * seven-digit minimum.
         */
        fun create(value: String): PhoneNumber? = if (isValid(value)) PhoneNumber(value) else null

        fun isValid(value: String): Boolean = PHONE_REGEX.matches(value)
    }
}
