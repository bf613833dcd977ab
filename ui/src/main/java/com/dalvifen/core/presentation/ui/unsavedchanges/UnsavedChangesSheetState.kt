package com.dalvifen.core.presentation.ui.unsavedchanges

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * Creates a [SheetState] that intercepts dismissal to check for unsaved changes.
 *
 * Wraps [rememberModalBottomSheetState] to show a discard confirmation when the user
 * tries to close a dirty form (via swipe, drag, or outside tap).
 *
 * When [isDismissEnabled] is false, all material dismissal attempts are blocked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun rememberUnsavedChangesSheetState(
    controller: UnsavedChangesLeaveController,
    onDismiss: () -> Unit,
    isDismissEnabled: Boolean = true
): SheetState {
    // Read through State so the remembered confirm lambda below sees the latest callback and flag
    // without being recreated on each recomposition.
    val currentOnDismiss = rememberUpdatedState(onDismiss)
    val currentIsDismissEnabled = rememberUpdatedState(isDismissEnabled)

    return rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = remember(controller, currentOnDismiss, currentIsDismissEnabled) {
            { newValue ->
                val dismiss = newValue == SheetValue.Hidden
                when {
                    // Checked before the dirty check, so a disabled sheet never opens the discard
                    // prompt.
                    dismiss && !currentIsDismissEnabled.value -> false
                    dismiss && controller.isDirty -> {
                        // Returning false keeps the sheet open; it closes only through onDismiss
                        // if the user confirms leaving.
                        controller.requestLeave { currentOnDismiss.value() }
                        false
                    }
                    else -> true
                }
            }
        }
    )
}
