// Stand-in for the androidx.navigation3 runtime (NavEntryDecorator), which no registry serves for
// the desktop JVM: only the members this project calls, written from its callers.
package androidx.navigation3.runtime

import androidx.compose.runtime.Composable

/**
 * Wraps the content of each [NavEntry] with [decorate]; [onPop] receives the key of an entry
 * leaving the back stack, so the decorator can release what it kept for it.
 */
class NavEntryDecorator<T : Any>(
    val onPop: (Any) -> Unit,
    val decorate: @Composable (NavEntry<T>) -> Unit,
)
