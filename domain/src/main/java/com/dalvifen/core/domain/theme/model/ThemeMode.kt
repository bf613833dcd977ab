/*
 * Enumerates the three theme choices, serializable with kotlinx.serialization.
 */
package com.dalvifen.core.domain.theme.model

import kotlinx.serialization.Serializable

@Serializable
enum class ThemeMode {
    LIGHT,
    DARK,
    AUTOMATIC
}
