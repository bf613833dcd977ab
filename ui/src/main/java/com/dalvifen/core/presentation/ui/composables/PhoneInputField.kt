package com.dalvifen.core.presentation.ui.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import org.jetbrains.compose.resources.stringResource
import dalvifen.core.presentation.ui.generated.resources.Res
import dalvifen.core.presentation.ui.generated.resources.phone_add_phone_desc
import dalvifen.core.presentation.ui.generated.resources.phone_add_phone_placeholder
import dalvifen.core.presentation.ui.generated.resources.phone_country_code_button_desc
import dalvifen.core.presentation.ui.generated.resources.phone_duplicate_error
import dalvifen.core.presentation.ui.generated.resources.phone_invalid_error

/**
 * "Add another phone" field composed of:
 * - A country-code picker button
 * - A phone number input
 * - An "add" button, enabled only for a valid, non-duplicate number, that triggers [onAddPhone]
 *
 * @param country The currently selected country display.
 * @param localPhoneInput Current raw digit string in the local number field.
 * @param onLocalPhoneChange Called with the updated digit-only string.
 * @param onCountryCodeClick Called when the country code picker button is clicked.
 * @param onAddPhone Called when the user confirms adding the phone.
 * @param existingPhoneNumbers Already-added numbers (used to block duplicates).
 */
@Composable
fun PhoneInputField(
    country: CountryCodeDisplay,
    localPhoneInput: String,
    onLocalPhoneChange: (String) -> Unit,
    onCountryCodeClick: () -> Unit,
    onAddPhone: () -> Unit,
    modifier: Modifier = Modifier,
    existingPhoneNumbers: ImmutableList<String> = persistentListOf(),
) {
    val keyboardController = LocalSoftwareKeyboardController.current

    val isValid = remember(localPhoneInput) {
        isValidLocalPhone(localPhoneInput)
    }
    // The country is a key because switching country changes the composed number; without it a
    // stale duplicate flag would survive a country change.
    val isDuplicate = remember(localPhoneInput, existingPhoneNumbers, country) {
        if (localPhoneInput.isBlank()) {
            false
        } else {
            // Duplicates are matched by exact string equality against "+<dialCode><digits>", so
            // stored numbers must use that same form with no spaces or separators, or a duplicate
            // will slip through.
            existingPhoneNumbers.any { it == "+${country.dialCode}$localPhoneInput" }
        }
    }
    // An empty field is never shown as an error, so the error row stays hidden until the user
    // types something.
    val isError = (localPhoneInput.isNotBlank() && !isValid) || isDuplicate
    // Both the keyboard Done action and the add button gate on this, so nothing reaches onAddPhone
    // unless the number is 4 to 14 digits and not already listed.
    val canAdd = isValid && !isDuplicate

    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            CountryCodeButton(
                flag = country.flag,
                countryName = country.name,
                dialCode = country.dialCode,
                onClick = onCountryCodeClick,
            )

            OutlinedTextField(
                value = localPhoneInput,
                onValueChange = { newVal ->
                    if (newVal.all { it.isDigit() }) onLocalPhoneChange(newVal)
                },
                modifier = Modifier.weight(1f),
                placeholder = { PhoneAddPhonePlaceholder() },
                isError = isError,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        if (canAdd) {
                            // The keyboard is hidden only after onAddPhone runs; if the caller
                            // clears the input, the field becomes blank and its error stays
                            // hidden.
                            onAddPhone()
                            keyboardController?.hide()
                        }
                    },
                ),
                singleLine = true,
                trailingIcon = {
                    PhoneAddButton(
                        canAdd = canAdd,
                        onClick = {
                            onAddPhone()
                            keyboardController?.hide()
                        },
                    )
                },
                shape = ZeroTextFieldDefaults.shape,
                colors = ZeroTextFieldDefaults.inputColors,
            )
        }

        AnimatedVisibility(
            visible = isError,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            // The duplicate message takes priority; a duplicate can only be found for a number
            // that already passed the digit check, so the two errors never apply at once.
            val errorMsg = stringResource(
                if (isDuplicate) {
                    Res.string.phone_duplicate_error
                } else {
                    Res.string.phone_invalid_error
                },
            )
            // Up to three lines are allowed so longer localised messages can wrap instead of being
            // cut off.
            Text(
                text = errorMsg,
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp,
                maxLines = 3,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}

@Composable
private fun PhoneAddButton(
    canAdd: Boolean,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        enabled = canAdd,
    ) {
        Icon(
            imageVector = Icons.Outlined.Add,
            contentDescription = stringResource(Res.string.phone_add_phone_desc),
            tint = if (canAdd) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
}

@Composable
private fun CountryCodeButton(
    flag: String,
    countryName: String,
    dialCode: String,
    onClick: () -> Unit,
) {
    // The spoken description is built from the country name and dial code because the flag glyph
    // alone gives screen readers nothing useful.
    val contentDesc = stringResource(
        Res.string.phone_country_code_button_desc,
        countryName,
        dialCode,
    )
    // A height of 56dp matches the usual outlined text field height, so the button lines up with
    // the field beside it in the top-aligned row.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .height(56.dp)
            .widthIn(min = 80.dp)
            .semantics { contentDescription = contentDesc },
        shape = ZeroTextFieldDefaults.shape,
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(text = flag, style = MaterialTheme.typography.bodyLarge)
            // The dial code is stored without the plus sign, which is added here and in the
            // duplicate check; a code that already holds "+" would show "++".
            Text(
                text = "+$dialCode",
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

// ─── Helpers ─────────────────────────────────────────────────────────────────

val LOCAL_PHONE_REGEX = Regex("^\\d{4,14}$")

fun isValidLocalPhone(phone: String): Boolean = phone.matches(LOCAL_PHONE_REGEX)

/**
 * Placeholder for the add-phone field, kept to a single line; text longer than the field ends in
 * an ellipsis instead of wrapping.
 */
@Composable
private fun PhoneAddPhonePlaceholder() {
    Text(
        stringResource(Res.string.phone_add_phone_placeholder),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
