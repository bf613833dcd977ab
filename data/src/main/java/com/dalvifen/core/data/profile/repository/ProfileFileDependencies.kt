package com.dalvifen.core.data.profile.repository

import co.touchlab.kermit.Logger
import com.dalvifen.core.data.file.FileWriter
import com.dalvifen.core.data.file.datasource.FileRemoteDataSource
import java.util.concurrent.CancellationException

class ProfileFileDependencies(
    val fileRemoteDataSource: FileRemoteDataSource,
    val fileWriter: FileWriter
) {
    private val logger = Logger.withTag("ProfileFileDependencies")

    private companion object {
        private const val DEFAULT_IMAGE_EXTENSION = "jpg"
        private val SUPPORTED_IMAGE_EXTENSIONS = listOf("jpg", "jpeg", "png", "webp", "gif", "heic")
    }

    /**
     * Downloads profile image from URL and saves to local storage
     * @param profileId Profile ID used for the local filename
     * @param imageUrl Remote URL of the profile image
     * @return Local file path or null if download or saving fails
     */
    suspend fun downloadAndSaveProfileImage(profileId: String, imageUrl: String): String? {
        return try {
            // A null download ends early with null, before any old image is deleted.
            val imageBytes =
                fileRemoteDataSource.downloadImage(imageUrl) ?: return null

            val fileExtension = extractExtensionFromUrl(imageUrl)

            // Runs before the write so a new image with a different extension does not leave an
            // older file beside it; if the write then fails, the profile has no local image.
            cleanupOldProfileImages(profileId)

            val imagePath =
                fileWriter.getProfileImagePath(profileId, fileExtension)

            val success = fileWriter.writeBytes(imagePath, imageBytes)

            if (success) {
                imagePath
            } else {
                null
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the generic catch below and
            // turned into a null result.
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Failed to download profile image" }
            null
        }
    }

    /**
     * Extracts file extension from image URL
     */
    private fun extractExtensionFromUrl(url: String): String {
        // Query string is dropped first so a dot inside it cannot be taken as the extension.
        val urlWithoutQuery = url.substringBefore("?")
        val path = urlWithoutQuery.substringAfterLast("/")
        // A last segment with no dot yields "", which falls back to the default; matching is
        // case-sensitive, so "PNG" also becomes "jpg".
        val extension = path.substringAfterLast(".", "")
        return if (extension in SUPPORTED_IMAGE_EXTENSIONS) {
            extension
        } else {
            DEFAULT_IMAGE_EXTENSION
        }
    }

    // Removes any previously saved image for this profile, whatever its extension
    private suspend fun cleanupOldProfileImages(profileId: String) {
        SUPPORTED_IMAGE_EXTENSIONS.forEach { ext ->
            val imagePath =
                fileWriter.getProfileImagePath(profileId, ext)
            if (fileWriter.fileExists(imagePath)) {
                fileWriter.deleteFile(imagePath)
            }
        }
    }
}
