/*
 * Binds ZeroMfaCodeGenerator as the MfaCodeGenerator for kotlin-inject, so any component including
 * this interface supplies that class for MfaCodeGenerator.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.mfa.MfaCodeGenerator
import com.dalvifen.core.crypto.mfa.ZeroMfaCodeGenerator
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = ZeroMfaCodeGenerator::class)
public interface ComDalvifenCoreCryptoMfaZeroMfaCodeGenerator {
  /**
   * Returns the injected instance as is, only widened.
   */
  @Provides
  public fun provideZeroMfaCodeGeneratorMfaCodeGenerator(zeroMfaCodeGenerator: ZeroMfaCodeGenerator): MfaCodeGenerator =
      zeroMfaCodeGenerator
}
