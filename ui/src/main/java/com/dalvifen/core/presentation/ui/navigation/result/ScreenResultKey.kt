/*
 * Identifies a screen result by its id, its serializer and an activity check, which defaults to
 * always true.
 */
package com.dalvifen.core.presentation.ui.navigation.result

import kotlinx.serialization.KSerializer

data class ScreenResultKey<T>(
    val id: String,
    val serializer: KSerializer<T>,
    val isActive: () -> Boolean = { true }
)
