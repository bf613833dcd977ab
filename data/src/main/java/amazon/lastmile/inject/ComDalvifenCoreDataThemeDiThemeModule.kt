/*
 * Inherits every ThemeModule member unchanged; the Origin annotation names ThemeModule as the
 * source.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.theme.di.ThemeModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ThemeModule::class)
interface ComDalvifenCoreDataThemeDiThemeModule : ThemeModule
