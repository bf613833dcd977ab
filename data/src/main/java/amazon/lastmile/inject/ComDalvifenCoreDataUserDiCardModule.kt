/*
 * An empty subinterface of CardModule, with Origin pointing back at CardModule as its source.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.user.di.CardModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(CardModule::class)
interface ComDalvifenCoreDataUserDiCardModule : CardModule
