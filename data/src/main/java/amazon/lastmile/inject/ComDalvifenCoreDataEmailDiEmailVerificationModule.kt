/*
 * Adds EmailVerificationModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.email.di.EmailVerificationModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(EmailVerificationModule::class)
public interface ComDalvifenCoreDataEmailDiEmailVerificationModule : EmailVerificationModule
