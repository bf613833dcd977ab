/*
 * Adds KycModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.kyc.di.KycModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(KycModule::class)
public interface ComDalvifenCoreDataKycDiKycModule : KycModule
