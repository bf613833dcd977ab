/*
 * Tracks a leave request made while there are unsaved changes. When the screen is clean,
 * requestLeave leaves at once; otherwise it stores the leave action and shows the prompt. Saving
 * waits for onSaveSucceeded before leaving, discarding leaves right away, and cancel resets all
 * state.
 */
package com.dalvifen.core.presentation.ui.unsavedchanges

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class UnsavedChangesLeaveController {
    var isDirty: Boolean = false

    /**
     * Compose state, so the guard recomposes when the prompt opens or closes.
     */
    var showPrompt: Boolean by mutableStateOf(false)
        private set

    private var pendingLeave: (() -> Unit)? = null
    private var isSavingToLeave: Boolean = false

    fun requestLeave(leave: () -> Unit) {
        // Drops any earlier pending leave, so only the newest request can complete.
        cancel()

        if (!isDirty) {
            leave()
            return
        }

        pendingLeave = leave
        showPrompt = true
    }

    fun confirmSave(save: () -> Unit) {
        if (!showPrompt) return

        showPrompt = false
        isSavingToLeave = true
        save()
    }

    fun confirmDiscard(discard: () -> Unit = {}) {
        if (!showPrompt) return

        discard()
        isDirty = false

        // Read before cancel, because cancel clears pendingLeave.
        val leave = pendingLeave
        cancel()
        leave?.invoke()
    }

    fun cancel() {
        showPrompt = false
        pendingLeave = null
        isSavingToLeave = false
    }

    // Completes the pending leave once a save started from the prompt has finished.
    fun onSaveSucceeded() {
        if (!isSavingToLeave) return

        val leave = pendingLeave ?: return
        cancel()
        leave()
    }

    fun onSaveFailed() {
        if (isSavingToLeave) {
            cancel()
        }
    }
}
