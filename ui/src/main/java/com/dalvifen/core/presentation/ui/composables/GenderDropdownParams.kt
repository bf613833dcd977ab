/*
 * Groups what a gender dropdown displays: the current choice, its label, one text per option and
 * accessibility text.
 */
package com.dalvifen.core.presentation.ui.composables

import androidx.compose.ui.graphics.Color

data class GenderDropdownParams(
    val selectedGender: GenderUiModel,
    val label: String,
    val maleText: String,
    val femaleText: String,
    val notSpecifiedText: String,
    val contentDescription: String,
    val iconTint: Color? = null,
    val isError: Boolean = false,
)
