/*
 * Brings AccountScopeModule's bindings into any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.account.di.AccountScopeModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(AccountScopeModule::class)
public interface ComDalvifenCoreDataAccountDiAccountScopeModule : AccountScopeModule
