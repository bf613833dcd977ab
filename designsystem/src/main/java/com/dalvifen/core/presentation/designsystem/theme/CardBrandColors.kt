/*
 * Bundles a start and end Color for each of four card brands into one immutable value.
 */
package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.graphics.Color

/**
 * Being a data class, two instances with equal colors compare equal.
 */
@StabilityInferred(parameters = 1)
data class CardBrandColors(
    val visaStart: Color,
    val visaEnd: Color,
    val mastercardStart: Color,
    val mastercardEnd: Color,
    val amexStart: Color,
    val amexEnd: Color,
    val discoverStart: Color,
    val discoverEnd: Color,
)
