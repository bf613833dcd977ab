package com.dalvifen.core.presentation.designsystem.components

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Confirmation bottom-sheet state: the sheet's title and message, the labels of
 * its confirm and dismiss buttons, and whether the confirmed action is destructive.
 */
@StabilityInferred(parameters = 1)
data class ZeroConfirmationBottomSheetState(
    val title: String,
    val message: String,
    val confirmLabel: String,
    val dismissLabel: String,
    val isDestructive: Boolean = false,
)
