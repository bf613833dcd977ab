/*
 * Holds three Compose colors as one immutable value with generated equality and copy.
 */
package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.ui.graphics.Color

data class Tertiary(
    val lilac: Color,
    val frosty: Color,
    val ivory: Color,
)
