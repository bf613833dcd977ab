/*
 * Adds AppModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.app.di.AppModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(AppModule::class)
public interface ComDalvifenCoreDataAppDiAppModule : AppModule
