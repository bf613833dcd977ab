/*
 * Carries the same fields and default as ImagePicker: two launch callbacks, whether a rationale is
 * shown and for which permission (nullable), the rationale's dismiss and proceed actions, and
 * camera support.
 */
package com.dalvifen.core.presentation.ui.imagepicker.model

data class ImagePickerData(
    val launchCamera: () -> Unit,
    val launchGallery: () -> Unit,
    val isPermissionRationaleVisible: Boolean,
    val currentPermission: String?,
    val dismissRationale: () -> Unit,
    val proceedWithPermission: () -> Unit,
    val isCameraSupported: Boolean = true
)
