/*
 * Chooses how UnsavedChangesPrompt presents the save, discard or cancel choice.
 */
package com.dalvifen.core.presentation.ui.unsavedchanges

enum class UnsavedChangesPromptStyle {
    Sheet,
    Dialog,
}
