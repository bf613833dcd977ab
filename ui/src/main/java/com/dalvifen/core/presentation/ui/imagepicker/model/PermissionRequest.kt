package com.dalvifen.core.presentation.ui.imagepicker.model

/**
 * Represents an image picker request that needs permission handling
 */
data class PermissionRequest(
    val permission: String,
    val onGranted: () -> Unit,
    val onDenied: () -> Unit,
    val imageUri: Any? = null // Platform-specific URI
)
