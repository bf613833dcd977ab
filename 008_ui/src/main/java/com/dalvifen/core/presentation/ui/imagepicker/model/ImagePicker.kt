package com.dalvifen.core.presentation.ui.imagepicker.model

/**
 * The image picker under its short name: one class with [ImagePickerData], which
 * rememberImagePickerData returns.
 */
typealias ImagePicker = ImagePickerData
