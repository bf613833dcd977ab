/*
 * Binds ZeroMnemonicGenerator as the MnemonicGenerator for kotlin-inject, so any component
 * including this interface supplies that class for MnemonicGenerator.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.mnemonic.MnemonicGenerator
import com.dalvifen.core.crypto.mnemonic.ZeroMnemonicGenerator
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = ZeroMnemonicGenerator::class)
public interface ComDalvifenCoreCryptoMnemonicZeroMnemonicGenerator {
  /**
   * Returns the injected instance as is, only widened.
   */
  @Provides
  public fun provideZeroMnemonicGeneratorMnemonicGenerator(zeroMnemonicGenerator: ZeroMnemonicGenerator): MnemonicGenerator
      = zeroMnemonicGenerator
}
