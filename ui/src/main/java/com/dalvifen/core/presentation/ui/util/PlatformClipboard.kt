package com.dalvifen.core.presentation.ui.util

/**
 * Platform-specific clipboard access.
 */
internal interface PlatformClipboard {
    /**
     * Writes [text] to the system clipboard.
     *
     * @return `true` when the platform accepted the write, `false` when the clipboard was
     * unavailable or the runtime rejected the request.
     */
    suspend fun setText(text: String): Boolean

    /**
     * Reads the current clipboard text, when the platform allows access.
     *
     * @return The clipboard text, or `null` when it is unavailable, empty, not text, or the platform
     * rejected the read request.
     */
    suspend fun getText(): String?

    /**
     * Clears the clipboard only if it still contains [expectedText].
     *
     * @return `true` when a matching clipboard entry was cleared, `false` when cleanup was skipped,
     * the clipboard no longer matches, or the platform rejected the request.
     */
    suspend fun clearIfMatches(expectedText: String): Boolean

    /**
     * Whether this platform can safely observe a foreground keyboard paste chord for the
     * current app surface.
     */
    val supportsKeyboardPasteOverride: Boolean
}
