/*
 * Bundles an image picker's camera and gallery launch actions with the permission-rationale state
 * and its dismiss and proceed actions; isCameraSupported is true unless set.
 */
package com.dalvifen.core.presentation.ui.imagepicker.model

data class ImagePicker(
    val launchCamera: () -> Unit,
    val launchGallery: () -> Unit,
    val isPermissionRationaleVisible: Boolean,
    val currentPermission: String?,
    val dismissRationale: () -> Unit,
    val proceedWithPermission: () -> Unit,
    val isCameraSupported: Boolean = true
)
