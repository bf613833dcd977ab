/*
 * Holds five Compose colors as one immutable value with structural equality and copy.
 */
package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.ui.graphics.Color

data class Primary(
    val royal: Color,
    val lavender: Color,
    val vibrant: Color,
    val pastel: Color,
    val lightBlueMagenta: Color,
)
