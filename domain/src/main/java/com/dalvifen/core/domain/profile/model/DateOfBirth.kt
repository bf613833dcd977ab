package com.dalvifen.core.domain.profile.model

@JvmInline
value class DateOfBirth(val value: String) {
    companion object {
        /**
         * Checks shape only: digits in a 2/2/4 pattern, so "99/99/0000" also matches.
         */
        private val DATE_REGEX = Regex("""\d{2}/\d{2}/\d{4}""")

        // A blank value is accepted as "no date given".
        fun isValid(value: String): Boolean =
            value.isBlank() || DATE_REGEX.matches(value)

        /**
         * Returns null instead of throwing when the value fails isValid.
         */
        fun create(value: String): DateOfBirth? =
            if (isValid(value)) DateOfBirth(value) else null
    }
}
