/*
 * Re-exposes SessionModule through an empty subinterface, and Origin records SessionModule as its
 * source.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.session.di.SessionModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(SessionModule::class)
interface ComDalvifenCoreDataSessionDiSessionModule : SessionModule
