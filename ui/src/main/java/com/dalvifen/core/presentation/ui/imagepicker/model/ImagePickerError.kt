/*
 * Models each way that image picking can fail as a fixed singleton case of one sealed type, so
 * callers can pass a single value around and turn it into user-facing text by resolving its
 * stringResource. Every case is a data object whose only member overrides the abstract resource
 * with one generated Res.string accessor, and no case carries runtime data such as an exception or
 * a message. The launch, capture, permission and platform groups exist only in comments, because
 * every case is a direct subclass of the sealed class.
 */
package com.dalvifen.core.presentation.ui.imagepicker.model

import org.jetbrains.compose.resources.StringResource
import dalvifen.core.presentation.ui.generated.resources.Res
import dalvifen.core.presentation.ui.generated.resources.error_camera_access_disabled
import dalvifen.core.presentation.ui.generated.resources.error_camera_access_required
import dalvifen.core.presentation.ui.generated.resources.error_camera_not_available
import dalvifen.core.presentation.ui.generated.resources.error_camera_not_supported_desktop
import dalvifen.core.presentation.ui.generated.resources.error_camera_permission_denied
import dalvifen.core.presentation.ui.generated.resources.error_failed_to_capture_image
import dalvifen.core.presentation.ui.generated.resources.error_failed_to_launch_camera_with_details
import dalvifen.core.presentation.ui.generated.resources.error_failed_to_launch_gallery_with_details
import dalvifen.core.presentation.ui.generated.resources.error_failed_to_launch_photo_picker_with_details
import dalvifen.core.presentation.ui.generated.resources.error_failed_to_load_image
import dalvifen.core.presentation.ui.generated.resources.error_failed_to_obtain_image
import dalvifen.core.presentation.ui.generated.resources.error_failed_to_open_file_chooser_with_details
import dalvifen.core.presentation.ui.generated.resources.error_failed_to_process_image
import dalvifen.core.presentation.ui.generated.resources.error_failed_to_save_image
import dalvifen.core.presentation.ui.generated.resources.error_gallery_permission_denied
import dalvifen.core.presentation.ui.generated.resources.error_image_too_large
import dalvifen.core.presentation.ui.generated.resources.error_photo_library_access_disabled
import dalvifen.core.presentation.ui.generated.resources.error_selected_file_does_not_exist
import dalvifen.core.presentation.ui.generated.resources.error_selected_item_not_image
import dalvifen.core.presentation.ui.generated.resources.error_unable_to_access_camera
import dalvifen.core.presentation.ui.generated.resources.error_unable_to_access_photo_library
import dalvifen.core.presentation.ui.generated.resources.error_unable_to_find_view_controller
import dalvifen.core.presentation.ui.generated.resources.error_unable_to_read_image

/**
 * Because the class is sealed, its set of cases is closed to this module, so a when over an
 * ImagePickerError can be exhaustive without an else branch. Adding a case forces every such
 * exhaustive when to handle it.
 */
sealed class ImagePickerError {

    /**
     * A StringResource is only a key. The text is looked up for the current locale when it is
     * resolved, for example with stringResource() in a composable or getString() in a suspend
     * function.
     */
    abstract val stringResource: StringResource

    // Launch errors
    data object FailedToLaunchPhotoPickerWithDetails : ImagePickerError() {
        /**
         * Despite the WithDetails name, this object holds no detail value of its own, so only the
         * resource key travels with this error.
         */
        override val stringResource: StringResource =
            Res.string.error_failed_to_launch_photo_picker_with_details
    }

    data object FailedToLaunchGalleryWithDetails: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_failed_to_launch_gallery_with_details
    }

    data object FailedToLaunchCameraWithDetails: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_failed_to_launch_camera_with_details
    }

    data object FailedToOpenFileChooserWithDetails: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_failed_to_open_file_chooser_with_details
    }

    data object FailedToSaveImage: ImagePickerError() {
        /**
         * As a data object, this case gets a toString equal to its name, FailedToSaveImage, and
         * equality that needs no fields, so it can be logged and compared without extra code.
         */
        override val stringResource: StringResource =
            Res.string.error_failed_to_save_image
    }

    data object ImageTooLarge: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_image_too_large
    }

    // Camera capture errors
    data object FailedToCaptureImage: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_failed_to_capture_image
    }

    // Permission errors
    data object CameraPermissionDenied: ImagePickerError() {
        /**
         * Camera and gallery denials are separate cases, so a caller can tell which permission was
         * refused by the case alone, without reading message text.
         */
        override val stringResource: StringResource =
            Res.string.error_camera_permission_denied
    }

    data object GalleryPermissionDenied: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_gallery_permission_denied
    }

    // Desktop specific errors
    data object CameraNotSupportedDesktop: ImagePickerError() {
        /**
         * Each reference here compiles only while its resource key exists, because renaming or
         * removing a key in the string resources changes the generated Res.string accessors.
         */
        override val stringResource: StringResource =
            Res.string.error_camera_not_supported_desktop
    }

    data object SelectedFileDoesNotExist: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_selected_file_does_not_exist
    }

    // iOS camera specific errors
    data object CameraNotAvailable : ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_camera_not_available
    }

    data object CameraAccessRequired: ImagePickerError() {
        /**
         * CameraAccessRequired and CameraAccessDisabled are distinct objects with distinct keys,
         * so a when can treat them differently even though both concern camera access.
         */
        override val stringResource: StringResource =
            Res.string.error_camera_access_required
    }

    data object CameraAccessDisabled: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_camera_access_disabled
    }

    data object UnableToAccessCamera: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_unable_to_access_camera
    }

    // iOS photo library specific errors
    data object PhotoLibraryAccessDisabled: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_photo_library_access_disabled
    }

    data object UnableToAccessPhotoLibrary: ImagePickerError() {
        /**
         * Like every case, this one is a single instance, so comparing against it with == or
         * matching it with is in a when behaves the same way.
         */
        override val stringResource: StringResource =
            Res.string.error_unable_to_access_photo_library
    }

    // iOS general errors
    data object UnableToFindViewController: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_unable_to_find_view_controller
    }

    data object FailedToProcessImage: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_failed_to_process_image
    }

    data object UnableToReadImage: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_unable_to_read_image
    }

    data object FailedToObtainImage: ImagePickerError()  {
        /**
         * Each object's resource is set once, when the object is first accessed, and is a val, so
         * the same error always yields the same key.
         */
        override val stringResource: StringResource =
            Res.string.error_failed_to_obtain_image
    }

    data object SelectedItemNotImage: ImagePickerError() {
        override val stringResource: StringResource =
            Res.string.error_selected_item_not_image
    }

    data object FailedToLoadImage: ImagePickerError() {
        /**
         * To add another case, declare its string resource, import the generated accessor at the
         * top of the file, and override stringResource the same way as here.
         */
        override val stringResource: StringResource =
            Res.string.error_failed_to_load_image
    }
}
