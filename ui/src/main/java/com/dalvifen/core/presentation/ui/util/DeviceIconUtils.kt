package com.dalvifen.core.presentation.ui.util

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Android
import androidx.compose.material.icons.outlined.Computer
import androidx.compose.material.icons.outlined.DesktopMac
import androidx.compose.material.icons.outlined.DesktopWindows
import androidx.compose.material.icons.outlined.PhoneIphone
import androidx.compose.material.icons.outlined.Web
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter

private const val BMP_LIMIT = 65536
private const val SURROGATE_SHIFT = 10
private const val HIGH_SURROGATE_BASE = 55296
private const val LOW_SURROGATE_MASK = 1023
private const val LOW_SURROGATE_BASE = 56320

/**
 * Returns an OS-specific icon painter based on the device name string.
 */
@Composable
fun getOsIcon(deviceName: String): Painter {
    val lowercaseName = deviceName.lowercase()
    val osIcon: ImageVector = when {
        lowercaseName.contains("iphone") || lowercaseName.contains("ipad") -> Icons.Outlined.PhoneIphone
        // Order matters: "iphone"/"ipad" are tested first, and "mac" also matches any name
        // containing it, so Android or Windows names with "mac" inside get the Mac icon.
        lowercaseName.contains("macbook") || lowercaseName.contains("mac") -> Icons.Outlined.DesktopMac
        lowercaseName.contains("android") -> Icons.Outlined.Android
        // "pc" is a plain substring match, so any name containing those letters lands here unless
        // an earlier branch matched.
        lowercaseName.contains("windows") || lowercaseName.contains("pc") -> Icons.Outlined.DesktopWindows
        lowercaseName.contains("linux") -> Icons.Outlined.Computer

        else -> Icons.Outlined.Computer
    }

    return rememberVectorPainter(osIcon)
}

/**
 * Returns a browser/client icon painter; currently always the generic web icon.
 */
@Composable
fun getBrowserIcon(browser: String): Painter {
    return rememberVectorPainter(Icons.Outlined.Web)
}

/**
 * Converts an ISO 3166-1 alpha-2 country code to a Unicode emoji flag.
 * e.g., "US" -> "🇺🇸", "DE" -> "🇩🇪", "FR" -> "🇫🇷"
 */
fun getCountryFlag(countryCode: String): String {
    // 1. Safety check: Valid country codes are always exactly 2 letters
    if (countryCode.length != 2) return ""

    // 2. The Regional Indicator Symbol Letter base is 🇦 (U+1F1E6)
    // The base ascii char for 'A' is 65
    val base = 127462 - 65

    // 3. Convert both characters to Unicode code points
    val firstLetter = countryCode[0].uppercaseChar().code + base
    // Example: 'U' is 85, so 85 + 127397 = 127477 (U+1F1FA); no letter check is done, so digits or
    // symbols give other code points.
    val secondLetter = countryCode[1].uppercaseChar().code + base

    // 4. Stitch the two code points together into a single string
    return buildString {
        appendCodePoint(firstLetter)
        appendCodePoint(secondLetter)
    }
}

/**
 * Appends [codePoint], splitting values outside the BMP into a UTF-16 surrogate pair.
 */
private fun StringBuilder.appendCodePoint(codePoint: Int): StringBuilder {
    // Code points below 0x10000 fit in one UTF-16 char; flag letters are always above it and take
    // the surrogate branch.
    if (codePoint < BMP_LIMIT) {
        append(codePoint.toChar())
    } else {
        val adjusted = codePoint - BMP_LIMIT
        // Example: 127462 - 65536 = 61926; 61926 shr 10 = 60, giving 55356 (0xD83C); 61926 and
        // 1023 = 486, giving 56806 (0xDDE6).
        val highSurrogate = (adjusted shr SURROGATE_SHIFT) + HIGH_SURROGATE_BASE
        val lowSurrogate = (adjusted and LOW_SURROGATE_MASK) + LOW_SURROGATE_BASE
        append(highSurrogate.toChar())
        append(lowSurrogate.toChar())
    }
    return this
}
