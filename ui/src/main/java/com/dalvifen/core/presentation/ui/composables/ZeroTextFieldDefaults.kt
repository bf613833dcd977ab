/*
 * Provides a shared rounded shape and Material 3 outlined text field colour sets for editable and
 * read-only fields. Both public colour sets go through one private builder, which sets text,
 * border, leading-icon and label colours from theme roles and varies only the container colours.
 * The colour getters are composable because they read MaterialTheme, so they must be called during
 * composition.
 */
package com.dalvifen.core.presentation.ui.composables

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

object ZeroTextFieldDefaults {
    val shape: Shape = RoundedCornerShape(16.dp)

    val inputColors : TextFieldColors
        @Composable
        get() = colors(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface)

    val readOnlyColors : TextFieldColors
        @Composable
        get() = readOnlyColors(MaterialTheme.colorScheme.surface)

    /**
     * Uses one colour for the disabled, focused and unfocused containers, so a read-only field's
     * background stays the same whether it is focused or disabled.
     */
    @Composable
    fun readOnlyColors(containerColor: Color) = colors(
        disabledContainerColor = containerColor,
        focusedContainerColor = containerColor,
        unfocusedContainerColor = containerColor
    )

    /**
     * disabledContainerColor falls back to the unfocused colour, so inputColors gets surface for
     * all three container states.
     */
    @Composable
    private fun colors(
        focusedContainerColor: Color,
        unfocusedContainerColor: Color,
        disabledContainerColor: Color = unfocusedContainerColor,
    ): TextFieldColors = OutlinedTextFieldDefaults.colors(
        // Text
        disabledTextColor = MaterialTheme.colorScheme.onSurface,

        // Containers
        focusedContainerColor = focusedContainerColor,
        unfocusedContainerColor = unfocusedContainerColor,
        disabledContainerColor = disabledContainerColor,

        // Borders
        focusedBorderColor = MaterialTheme.colorScheme.primary,
        unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
        disabledBorderColor = MaterialTheme.colorScheme.outlineVariant,

        // Leading icons
        focusedLeadingIconColor = MaterialTheme.colorScheme.primary,
        disabledLeadingIconColor = MaterialTheme.colorScheme.primary,

        // Labels
        focusedLabelColor = MaterialTheme.colorScheme.primary,
        disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
