/*
 * Shows the selected gender as read-only text in an outlined field and lets the user pick another
 * from a bottom sheet of three options. A transparent box laid over the field takes the taps and
 * sets a remembered flag, and that flag is what shows the sheet. Picking a row reports the gender
 * to the caller and closes the sheet. The field's text changes only when the caller passes a new
 * selectedGender back in params.
 */
package com.dalvifen.core.presentation.ui.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.Man
import androidx.compose.material.icons.outlined.Wc
import androidx.compose.material.icons.outlined.Woman
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

@Composable
fun GenderDropdown(
    params: GenderDropdownParams,
    onGenderChange: (GenderUiModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null iconTint falls back to the theme's primary colour, and both icons in the field use
    // the same tint.
    val resolvedIconTint = params.iconTint ?: MaterialTheme.colorScheme.primary

    // Set to true by the overlay and back to false by dismissing the sheet or picking a row; it is
    // kept across recompositions.
    var showBottomSheet by remember { mutableStateOf(false) }

    // Remembered without keys, so the list is built once; its order is the row order in the sheet.
    val genderValues = remember {
        listOf(GenderUiModel.Male, GenderUiModel.Female, GenderUiModel.NotSpecified)
    }

    // As an expression this when must cover every case, so a new GenderUiModel value needs this
    // and the two matching whens below updated.
    val displayText = when (params.selectedGender) {
        GenderUiModel.Male -> params.maleText
        GenderUiModel.Female -> params.femaleText
        GenderUiModel.NotSpecified -> params.notSpecifiedText
    }

    Box(modifier = modifier.fillMaxWidth()) {
        // The empty onValueChange and readOnly mean typing never changes the value shown.
        OutlinedTextField(
            value = displayText,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = { Text(text = params.label) },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Outlined.Wc,
                    contentDescription = null,
                    tint = resolvedIconTint,
                )
            },
            trailingIcon = {
                Icon(
                    imageVector = Icons.Outlined.ArrowDropDown,
                    contentDescription = params.contentDescription,
                    tint = resolvedIconTint,
                )
            },
            isError = params.isError,
            singleLine = true,
            shape = ZeroTextFieldDefaults.shape,
            colors = ZeroTextFieldDefaults.readOnlyColors,
        )

        // Transparent overlay that captures taps and opens the picker sheet
        Box(
            modifier = Modifier
                .matchParentSize()
                .clip(ZeroTextFieldDefaults.shape)
                .clickable { showBottomSheet = true }
        )
    }

    if (showBottomSheet) {
        OptionsBottomSheet(
            onDismiss = { showBottomSheet = false },
            title = params.label,
        ) {
            // Each row is marked selected by comparing it with params.selectedGender, so with
            // Female selected only the middle row is marked.
            genderValues.forEach { gender ->
                val label = when (gender) {
                    GenderUiModel.Male -> params.maleText
                    GenderUiModel.Female -> params.femaleText
                    GenderUiModel.NotSpecified -> params.notSpecifiedText
                }
                val icon = when (gender) {
                    GenderUiModel.Male -> Icons.Outlined.Man
                    GenderUiModel.Female -> Icons.Outlined.Woman
                    GenderUiModel.NotSpecified -> Icons.Outlined.Wc
                }
                // The new gender is passed to onGenderChange before the flag is cleared and the
                // sheet closes.
                PickerRow(
                    icon = icon,
                    contentDescription = null,
                    label = label,
                    selected = gender == params.selectedGender,
                    onClick = {
                        onGenderChange(gender)
                        showBottomSheet = false
                    },
                )
            }
        }
    }
}
