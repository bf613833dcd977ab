/*
 * Adds AuthModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.auth.di.AuthModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(AuthModule::class)
public interface ComDalvifenCoreDataAuthDiAuthModule : AuthModule
