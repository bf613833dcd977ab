package com.dalvifen.core.presentation.ui.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import org.jetbrains.compose.resources.stringResource
import dalvifen.core.presentation.ui.generated.resources.Res
import dalvifen.core.presentation.ui.generated.resources.email_add_email_desc
import dalvifen.core.presentation.ui.generated.resources.email_add_email_label
import dalvifen.core.presentation.ui.generated.resources.email_add_email_placeholder
import dalvifen.core.presentation.ui.generated.resources.email_duplicate_error
import dalvifen.core.presentation.ui.generated.resources.email_invalid_error

/**
 * Shared composable for email input fields.
 * Provides consistent email validation, error handling, and add functionality.
 *
 * @param newEmailInput The current email input value
 * @param onValueChange Callback when email input changes
 * @param onAddEmail Callback when email should be added (button click or IME action)
 * @param modifier Modifier to be applied to the component
 * @param existingEmails List of already added emails for duplicate checking
 */
@Composable
fun EmailInputField(
    newEmailInput: String,
    onValueChange: (String) -> Unit,
    onAddEmail: () -> Unit,
    modifier: Modifier = Modifier,
    existingEmails: ImmutableList<String> = persistentListOf()
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val isDuplicate = remember(newEmailInput, existingEmails) {
        !newEmailInput.isBlank() &&
                existingEmails.any { it.equals(newEmailInput.trim(), ignoreCase = true) }
    }
    // Blank input is never flagged, so an empty field shows no error until the user types.
    val isInvalid = remember(newEmailInput) {
        newEmailInput.isNotBlank() && !isValidEmail(newEmailInput)
    }
    // Duplicate and invalid can both be true at once. In that case the error text shows the
    // duplicate message.
    val hasError = isInvalid || isDuplicate

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Email Input Field
        OutlinedTextField(
            value = newEmailInput,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { EmailAddEmailLabel() },
            placeholder = { EmailAddEmailPlaceholder() },
            leadingIcon = {
                EmailLeadingIcon(isActive = newEmailInput.isNotEmpty())
            },
            trailingIcon = {
                AddEmailButton(
                    isEnabled = newEmailInput.isNotBlank() && !hasError,
                    onAddEmail = onAddEmail,
                    keyboardController = keyboardController
                )
            },
            isError = hasError,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    if (!hasError) {
                        // Done only checks for an error, not for blank input, so pressing Done on
                        // an empty field still calls onAddEmail. The Add button, by contrast,
                        // stays disabled while the field is blank.
                        onAddEmail()
                        keyboardController?.hide()
                    }
                }
            ),
            singleLine = true,
            maxLines = 1,
            shape = ZeroTextFieldDefaults.shape,
            colors = ZeroTextFieldDefaults.inputColors
        )

        // Animated Error Message
        AnimatedVisibility(
            visible = hasError,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            // The text is chosen from isDuplicate alone. Reaching here with isDuplicate false
            // therefore means the input is invalid.
            EmailErrorText(
                isDuplicate = isDuplicate,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

/**
 * Email leading icon with consistent styling
 */
@Composable
private fun EmailLeadingIcon(isActive: Boolean) {
    // The icon is decorative, so it has no content description. Its tint follows whether the field
    // holds any characters, whitespace included.
    Icon(
        imageVector = Icons.Outlined.Email,
        contentDescription = null,
        tint = if (isActive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * Add email button with consistent styling and behavior
 */
@Composable
private fun AddEmailButton(
    isEnabled: Boolean,
    onAddEmail: () -> Unit,
    keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController?
) {
    // Hides the keyboard after the add callback, matching the Done action. The controller can be
    // null when no software keyboard is available.
    IconButton(
        onClick = {
            onAddEmail()
            keyboardController?.hide()
        },
        enabled = isEnabled
    ) {
        Icon(
            imageVector = Icons.Outlined.Add,
            contentDescription = stringResource(Res.string.email_add_email_desc),
            tint = if (isEnabled) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Email error text display
 */
@Composable
private fun EmailErrorText(
    isDuplicate: Boolean,
    modifier: Modifier = Modifier
) {
    Text(
        text = if (isDuplicate) stringResource(Res.string.email_duplicate_error)
        else stringResource(Res.string.email_invalid_error),
        modifier = modifier,
        color = MaterialTheme.colorScheme.error,
        fontSize = 12.sp,
        maxLines = 3
    )
}

/**
 * Email validation function
 */
private val EMAIL_REGEX = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
fun isValidEmail(email: String): Boolean =
    EMAIL_REGEX.matches(email.trim())

/**
 * Label text for the add-email field; clipped to one line with an ellipsis so a long translation
 * never grows the field's height.
 */
@Composable
private fun EmailAddEmailLabel() {
    Text(
        stringResource(Res.string.email_add_email_label),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}


@Composable
private fun EmailAddEmailPlaceholder() {
    // Placeholder keeps one line and ends in an ellipsis when it overflows.
    Text(
        stringResource(Res.string.email_add_email_placeholder),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
