/*
 * Pairs a locale string with that locale's text for a field.
 */
package com.dalvifen.core.domain.app.model

data class AppFieldTranslation(val locale: String, val value: String)
