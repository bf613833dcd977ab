/*
 * Brings AccountComponentManagerModule's bindings into any component extending this interface,
 * with @Origin naming that module.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.account.di.AccountComponentManagerModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(AccountComponentManagerModule::class)
public interface ComDalvifenCoreDataAccountDiAccountComponentManagerModule :
    AccountComponentManagerModule
