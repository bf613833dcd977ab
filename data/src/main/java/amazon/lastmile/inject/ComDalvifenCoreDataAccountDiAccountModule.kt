/*
 * Brings AccountModule's bindings into any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.account.di.AccountModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(AccountModule::class)
public interface ComDalvifenCoreDataAccountDiAccountModule : AccountModule
