/*
 * Implements PlatformClipboard over the AWT system clipboard, reading and writing plain strings.
 * Each operation catches the AWT failures it can hit, such as a headless runtime, a clipboard that
 * is currently unavailable or a security denial, and reports them as false or null instead of
 * throwing. readClipboardText is shared by getText and clearIfMatches.
 */
package com.dalvifen.core.presentation.ui.util

import java.awt.HeadlessException
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.IOException

/**
 * Desktop/JVM Clipboard bridge using AWT.
 */
internal class JvmPlatformClipboard : PlatformClipboard {
    override suspend fun setText(text: String): Boolean = try {
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard
        // A null owner means there is no callback when another application later replaces the
        // contents.
        clipboard.setContents(StringSelection(text), null)
        true
    } catch (_: HeadlessException) {
        false
    } catch (_: IllegalStateException) {
        false
    } catch (_: SecurityException) {
        false
    }

    override suspend fun getText(): String? = try {
        readClipboardText()
    } catch (_: HeadlessException) {
        null
    } catch (_: IllegalStateException) {
        null
    } catch (_: UnsupportedFlavorException) {
        null
    } catch (_: IOException) {
        null
    } catch (_: SecurityException) {
        null
    }

    override suspend fun clearIfMatches(expectedText: String): Boolean = try {
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard
        // Only clear when the clipboard still holds the expected text.
        val currentText = readClipboardText()
        // A null read, meaning the clipboard holds no string, never equals expectedText, so a
        // non-text clipboard is left untouched.
        if (currentText == expectedText) {
            clipboard.setContents(StringSelection(""), null)
            true
        } else {
            false
        }
    } catch (_: HeadlessException) {
        false
    } catch (_: IllegalStateException) {
        false
    } catch (_: UnsupportedFlavorException) {
        false
    } catch (_: IOException) {
        false
    } catch (_: SecurityException) {
        false
    }

    private fun readClipboardText(): String? {
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard
        val transferable = clipboard.getContents(null)
        val flavor = DataFlavor.stringFlavor
        // A null transferable or a missing string flavor yields null, which getText returns and
        // clearIfMatches treats as a mismatch; as? also gives null for non-String data.
        return if (transferable != null && transferable.isDataFlavorSupported(flavor)) {
            transferable.getTransferData(flavor) as? String
        } else {
            null
        }
    }
    override val supportsKeyboardPasteOverride: Boolean
        get() = true
}
