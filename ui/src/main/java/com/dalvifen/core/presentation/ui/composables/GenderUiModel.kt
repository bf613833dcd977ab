/*
 * Lists the three gender choices a dropdown can hold, including an explicit not-specified option.
 */
package com.dalvifen.core.presentation.ui.composables

enum class GenderUiModel {
    Male,
    Female,
    NotSpecified,
}
