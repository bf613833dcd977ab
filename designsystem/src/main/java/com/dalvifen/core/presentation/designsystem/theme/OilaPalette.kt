/*
 * Groups the app's color families for one mode; a light and a dark instance exist, while danger,
 * cancel and shadow colors stay fixed across both.
 */
package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.ui.graphics.Color

data class OilaPalette(
    val primary: Primary,
    val secondary: Secondary,
    val tertiary: Tertiary,
    val surfaces: SurfaceContainers,
    val statusAccents: StatusAccentColors
) {
    // Shared colors, identical for light and dark palettes
    val danger: Color get() = Coral
    val cancel: Color get() = com.dalvifen.core.presentation.designsystem.theme.Cancel
    val shadowColor: Color get() = DarkShadow
}
