/*
 * Pairs an MFA code with the start of its window, and the string form hides the code.
 */
package com.dalvifen.core.domain.mfa.model

data class ConsumedMfaCode(
    val code: String,
    val windowStartMillis: Long,
) {
    override fun toString(): String {
        return "ConsumedMfaCode(code=REDACTED, windowStartMillis=$windowStartMillis)"
    }
}
