/*
 * Groups five Compose colors in one immutable value, each set through its own constructor
 * parameter.
 */
package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.ui.graphics.Color

data class SurfaceContainers(
    val lowest: Color,
    val low: Color,
    val medium: Color,
    val high: Color,
    val highest: Color,
)
