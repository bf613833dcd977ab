package com.dalvifen.core.presentation.ui.util

/**
 * Outcome of storing a picked profile image: the absolute path of the stored file, or the image
 * is above the upload ceiling and nothing was stored.
 */
sealed class ProfileImagePersistResult {
    data class Success(val path: String) : ProfileImagePersistResult()

    /**
     * Carries no size, so callers cannot say how far over it was.
     */
    data object TooLarge : ProfileImagePersistResult()
}
