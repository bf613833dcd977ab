/*
 * Result of generating an MFA code: a Success with the code, window start and period, or one of
 * four errors.
 */
package com.dalvifen.core.domain.mfa.model

sealed interface GenerateMfaCodeResult {
    data class Success(
        val code: String,
        val windowStartMillis: Long,
        val periodSeconds: Int,
    ) : GenerateMfaCodeResult {
        /**
         * A zero or negative period throws IllegalArgumentException at construction, so
         * periodSeconds = 0 never yields a Success.
         */
        init {
            require(periodSeconds > 0) {
                "periodSeconds must be positive, was $periodSeconds"
            }
        }

        override fun toString(): String {
            return "Success(code=REDACTED, windowStartMillis=$windowStartMillis, periodSeconds=$periodSeconds)"
        }
    }

    sealed interface Error : GenerateMfaCodeResult {
        data object SecretNotFound : Error
        data object InvalidSecret : Error
        data object Unauthorized : Error
        data object Unknown : Error
    }
}
