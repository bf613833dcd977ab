package com.dalvifen.core.presentation.ui.composables

/**
 * All three fields are plain strings shown as given.
 */
data class CountryCodeDisplay(val flag: String, val name: String, val dialCode: String)
