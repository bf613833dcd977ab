/*
 * Adds UserStateModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.account.di.UserStateModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(UserStateModule::class)
public interface ComDalvifenCoreDataAccountDiUserStateModule : UserStateModule
