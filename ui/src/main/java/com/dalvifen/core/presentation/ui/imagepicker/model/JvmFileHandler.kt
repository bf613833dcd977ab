package com.dalvifen.core.presentation.ui.imagepicker.model

import co.touchlab.kermit.Logger
import com.dalvifen.core.domain.file.ImageUploadConstraints
import com.dalvifen.core.presentation.ui.util.JvmImageDownsampler
import com.dalvifen.core.presentation.ui.util.ProfileImagePersistResult
import java.io.File
import java.util.concurrent.CancellationException
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * JVM file handler for desktop platform using file chooser
 */
internal class JvmFileHandler(
    private val scope: CoroutineScope,
    private val onImagePick: (String) -> Unit,
    private val onError: (ImagePickerError) -> Unit,
    private val onCancel: () -> Unit,
    private val getCurrentImagePath: () -> String?
) {

    private companion object {
        @Deprecated("Use PreferencesKeys.PROFILE_IMAGE constants instead")
        const val JPEG_EXTENSION = "jpg"
    }

    fun launchGallery() {
        val selectedFile = chooseFile() ?: return

        // The chooser can return a typed path that does not exist; it is rejected before any
        // background work starts.
        if (!selectedFile.exists()) {
            onError(ImagePickerError.SelectedFileDoesNotExist)
            return
        }

        scope.launch {
            try {
                // Downsampling and file writes run on the IO dispatcher; the result callbacks run
                // back on the scope's dispatcher.
                val result = withContext(Dispatchers.IO) { persist(selectedFile) }
                when (result) {
                    is ProfileImagePersistResult.Success ->
                        onImagePick(result.path)
                    ProfileImagePersistResult.TooLarge ->
                        onError(ImagePickerError.ImageTooLarge)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of reporting a save
                // failure.
                throw e
            } catch (e: Exception) {
                Logger.e("Failed to persist picked image", e)
                onError(ImagePickerError.FailedToSaveImage)
            }
        }
    }

    /**
     * Opens the file chooser and returns the selected file, or `null` when the
     * user cancels or an error occurs (both already reported via callbacks).
     */
    private fun chooseFile(): File? {
        return try {
            val fileChooser = createImageFileChooser()
            // A null parent centres the modal dialog on screen, and this call blocks until it
            // closes.
            val result = fileChooser.showOpenDialog(null)

            if (result == JFileChooser.APPROVE_OPTION) {
                fileChooser.selectedFile
            } else {
                // Any result other than approve, including dialog errors, is reported as a cancel.
                onCancel()
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e("Error launching gallery", e)
            onError(ImagePickerError.FailedToOpenFileChooserWithDetails)
            null
        }
    }

    private fun createImageFileChooser(): JFileChooser {
        return JFileChooser().apply {
            fileFilter = FileNameExtensionFilter(
                "Image files",
                "jpg", "jpeg", "png", "gif", "bmp"
            )
        }
    }

    /**
     * Downsamples + persists [selectedFile] under `~/.dalvifen/profile/`, returning the typed
     * outcome from [copyFileToProfile]. On success the previous image is removed.
     */
    internal fun persist(selectedFile: File): com.dalvifen.core.presentation.ui.util.ProfileImagePersistResult {
        val profileDir = ensureProfileDirectory()
        val persistResult = copyFileToProfile(selectedFile, profileDir)

        if (persistResult is ProfileImagePersistResult.Success) {
            // Removal runs only after the new file is written, so a TooLarge result or a write
            // failure leaves the current image in place.
            removePreviousImageIfNeeded(profileDir)
        }

        return persistResult
    }

    private fun ensureProfileDirectory(): File {
        val profileDir = File(System.getProperty("user.home"), ".dalvifen/profile")
        // The mkdirs result is not checked; a failure surfaces later when the write throws.
        if (!profileDir.exists()) {
            profileDir.mkdirs()
        }
        return profileDir
    }

    /**
     * Downsamples [selectedFile] and writes the result to [profileDir] as a JPEG under a unique
     * `profile_<millis>.jpg` name. If downsampling yields nothing, the file is copied unchanged
     * under its own extension. The resulting size is checked against the upload ceiling first,
     * so an oversized file is rejected up front instead of being stored.
     */
    private fun copyFileToProfile(
        selectedFile: File,
        profileDir: File
    ): com.dalvifen.core.presentation.ui.util.ProfileImagePersistResult {
        val downsampled = JvmImageDownsampler.downsample(selectedFile)
        // The ceiling is checked against the downsampled bytes when available, otherwise against
        // the original file length, so a large source that downsamples small is still accepted.
        val sizeBytes = downsampled?.size?.toLong() ?: selectedFile.length()

        if (exceedsUploadCeiling(sizeBytes)) {
            return ProfileImagePersistResult.TooLarge
        }

        val extension = if (downsampled != null) {
            JPEG_EXTENSION
        } else {
            // A file without an extension is stored as .jpg so the saved name always carries one.
            selectedFile.extension.ifBlank { JPEG_EXTENSION }
        }
        // The millisecond timestamp gives each pick a new name, so the previous image stays on
        // disk until removePreviousImageIfNeeded runs after a successful write.
        val newImageFile = File(profileDir, "profile_${System.currentTimeMillis()}.$extension")
        if (downsampled != null) {
            newImageFile.writeBytes(downsampled)
        } else {
            selectedFile.copyTo(newImageFile, overwrite = true)
        }
        return ProfileImagePersistResult.Success(newImageFile.absolutePath)
    }

    // Upload ceiling of 10 MB.
    private fun exceedsUploadCeiling(sizeBytes: Long): Boolean = sizeBytes > ImageUploadConstraints.MAX_UPLOAD_BYTES

    /**
     * Deletes the previously selected image if it lives inside the profile directory.
     */
    private fun removePreviousImageIfNeeded(profileDir: File) {
        val existingPath = getCurrentImagePath() ?: return
        val existing = File(existingPath)
        if (!existing.exists()) return
        // Only files directly inside the profile directory are deleted; canonical paths make
        // symlinks and relative segments compare equal, so an image the user picked from elsewhere
        // is never removed.
        if (existing.parentFile?.canonicalPath == profileDir.canonicalPath) {
            existing.delete()
        }
    }
}
