package com.dalvifen.core.data.backup.datasource

/**
 * Result of requesting a temporary download URL.
 */
sealed interface TempDownloadUrlResult {
    /**
     * Only Success carries a URL; NotFound and Failed are distinct outcomes.
     */
    data class Success(val url: String) : TempDownloadUrlResult
    data object NotFound : TempDownloadUrlResult
    data object Failed : TempDownloadUrlResult
}
