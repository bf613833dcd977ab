/*
 * Pairs two Compose colors in one immutable value, equal only when both colors match.
 */
package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.ui.graphics.Color

data class StatusAccentColors(
    val verified: Color,
    val pending: Color,
)
