/*
 * Classifies a card number into a network by its leading digits, falling back to UNKNOWN.
 */
package com.dalvifen.core.domain.wallet.model

enum class CardType {
    VISA,
    MASTERCARD,
    AMEX,
    DISCOVER,
    UNKNOWN;

    companion object {
        fun fromCardNumber(cardNumber: String): CardType {
            // Whitespace is stripped first, so spaced input such as "4111 1111" still matches.
            val sanitized = cardNumber.replace("\\s".toRegex(), "")
            return when {
                sanitized.startsWith("4") -> VISA
                sanitized.matches(Regex("^5[1-5].*")) -> MASTERCARD
                sanitized.matches(Regex("^2[2-7].*")) -> MASTERCARD
                sanitized.matches(Regex("^3[47].*")) -> AMEX
                // Matches prefixes 6011 or 65, so "6500..." gives DISCOVER.
                sanitized.matches(Regex("^6(?:011|5).*")) -> DISCOVER
                else -> UNKNOWN
            }
        }
    }
}
