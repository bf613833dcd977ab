/*
 * Holds the largest image upload size, 10 MiB or 10,485,760 bytes.
 */
package com.dalvifen.core.domain.file

object ImageUploadConstraints {
    const val MAX_UPLOAD_BYTES: Long = 10L * 1024L * 1024L
}
