/*
 * Groups three Compose colors into one immutable value that compares by content.
 */
package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.ui.graphics.Color

data class Secondary(
    val midnight: Color,
    val deepInk: Color,
    val darkNavy: Color,
)
