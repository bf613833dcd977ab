package com.dalvifen.core.data.file

/**
 * Interface for reading files from the local file system.
 *
 * This interface abstracts platform-specific file reading operations.
 */
public interface FileReader {
    /**
     * Reads file bytes from the given file path.
     *
     * @param filePath The absolute path to the file
     * @return The file bytes, or null if they could not be read
     */
    public suspend fun readBytes(filePath: String): ByteArray?

    /**
     * Gets the file size in bytes.
     *
     * @param filePath The absolute path to the file
     * @return The file size in bytes, or null if it could not be determined
     */
    public suspend fun getFileSize(filePath: String): Long?

    /**
     * Extracts the file name from the given file path.
     *
     * @param filePath The absolute path to the file
     * @return The file name (without directory path)
     */
    public fun getFileName(filePath: String): String

    /**
     * Determines the MIME type from the file extension.
     *
     * @param filePath The absolute path to the file
     * @return The MIME type
     */
    public fun getMimeType(filePath: String): String
}
