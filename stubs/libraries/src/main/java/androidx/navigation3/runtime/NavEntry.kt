// Stand-in for the androidx.navigation3 runtime (NavEntry), which no registry serves for the
// desktop JVM: only the members this project calls, written from its callers.
package androidx.navigation3.runtime

import androidx.compose.runtime.Composable

/**
 * One entry of a back stack: its [key] and the content that shows it.
 */
class NavEntry<T : Any>(
    val key: T,
    private val content: @Composable (T) -> Unit,
) {
    @Composable
    fun Content() {
        content(key)
    }
}
