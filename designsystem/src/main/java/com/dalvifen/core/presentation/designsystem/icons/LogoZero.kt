/*
 * Defines a 96 by 96 dp vector logo as a single filled coral circle, built once on first access
 * through lazy.
 */
package com.dalvifen.core.presentation.designsystem.icons

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import com.dalvifen.core.presentation.designsystem.theme.Coral

/**
 * Placeholder logo: one solid coral disc until the brand artwork is supplied.
 */
val ZeroIcons.LogoZero: ImageVector by lazy {
    ImageVector.Builder(
        name = "LogoZero",
        defaultWidth = 96.dp,
        defaultHeight = 96.dp,
        viewportWidth = 96f,
        viewportHeight = 96f,
    ).apply {
        path(fill = SolidColor(Coral)) {
            moveTo(48f, 4f)
            // Two half-circle arcs of radius 44, from the top point (48, 4) to the bottom (48, 92)
            // and back, trace a full circle centred at (48, 48) with a 4-unit margin in the
            // 96-unit viewport.
            arcTo(44f, 44f, 0f, isMoreThanHalf = true, isPositiveArc = true, 48f, 92f)
            arcTo(44f, 44f, 0f, isMoreThanHalf = true, isPositiveArc = true, 48f, 4f)
            close()
        }
    }.build()
}
