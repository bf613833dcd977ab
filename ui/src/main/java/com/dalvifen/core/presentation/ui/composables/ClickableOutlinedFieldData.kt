package com.dalvifen.core.presentation.ui.composables

import androidx.compose.ui.graphics.vector.ImageVector

// Data class for display properties of ClickableOutlinedField
data class ClickableOutlinedFieldData(
    val value: String,
    val label: String,
    val icon: ImageVector,
    val iconContentDescription: String?, // Optionnel: description pour l'accessibilité
    val enabled: Boolean,
    val isError: Boolean = false // Optionnel: pour afficher l'état d'erreur
)
