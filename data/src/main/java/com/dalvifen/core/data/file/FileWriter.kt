package com.dalvifen.core.data.file

/**
 * Interface for writing and deleting files to the local file system.
 *
 * This interface abstracts platform-specific file operations.
 */
public interface FileWriter {
    /**
     * Writes bytes to the given file path.
     *
     * @param filePath The absolute path where the file should be written
     * @param bytes The file bytes to write
     * @return true if write was successful, false otherwise
     */
    public suspend fun writeBytes(filePath: String, bytes: ByteArray): Boolean

    /**
     * Deletes the file at the given file path.
     *
     * @param filePath The absolute path to the file to delete
     * @return true if deletion was successful, false otherwise
     */
    public suspend fun deleteFile(filePath: String): Boolean

    /**
     * Generates the absolute local path for a profile image.
     *
     * @param profileId The profile ID (used in filename)
     * @param extension The file extension (default: "jpg")
     * @return The absolute file path for the profile image
     */
    public fun getProfileImagePath(profileId: String, extension: String = "jpg"): String

    /**
     * Generates a relative path for a profile image.
     *
     * @param profileId The profile ID (used in filename)
     * @param extension The file extension (default: "jpg")
     * @return The relative path for the profile image
     */
    public fun getProfileImageRelativePath(profileId: String, extension: String = "jpg"): String

    /**
     * Checks whether a file exists at the given path.
     *
     * @param filePath The absolute path to the file
     * @return true if the file exists, false otherwise
     */
    public fun fileExists(filePath: String): Boolean
}
