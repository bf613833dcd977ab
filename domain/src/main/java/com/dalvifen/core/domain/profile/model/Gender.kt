/*
 * Turns loosely formatted gender text into the enum, accepting either the full constant name or a
 * one-letter code in any letter case.
 */
package com.dalvifen.core.domain.profile.model

enum class Gender {
    MALE, FEMALE, PREFER_NOT_TO_SAY;

    companion object {
        private const val MALE_FULL = "MALE"
        private const val MALE_SHORT = "M"
        private const val FEMALE_FULL = "FEMALE"
        private const val FEMALE_SHORT = "F"
        private const val PREFER_NOT_TO_SAY_FULL = "PREFER_NOT_TO_SAY"
        private const val PREFER_NOT_TO_SAY_SHORT = "N"

        /**
         * The input is uppercased before matching, so "f" and "Female" both give FEMALE; null or
         * unrecognised text returns null instead of throwing.
         */
        fun fromString(value: String?): Gender? = when (value?.uppercase()) {
            MALE_FULL, MALE_SHORT -> MALE
            FEMALE_FULL, FEMALE_SHORT -> FEMALE
            PREFER_NOT_TO_SAY_FULL, PREFER_NOT_TO_SAY_SHORT -> PREFER_NOT_TO_SAY
            else -> null
        }
    }
}
