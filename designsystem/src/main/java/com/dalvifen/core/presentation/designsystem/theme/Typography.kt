/*
 * Supplies a Material 3 Typography built only from the constructor's default text styles.
 */
package com.dalvifen.core.presentation.designsystem.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable

@Composable
fun appTypography(): Typography {
    return Typography()
}
