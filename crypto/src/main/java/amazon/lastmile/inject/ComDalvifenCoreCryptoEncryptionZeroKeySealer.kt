/*
 * Binds ZeroKeySealer as the KeySealer for kotlin-inject, for any component that includes this
 * interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.encryption.KeySealer
import com.dalvifen.core.crypto.encryption.ZeroKeySealer
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = ZeroKeySealer::class)
public interface ComDalvifenCoreCryptoEncryptionZeroKeySealer {
  /**
   * Returns the injected instance as is, only widened to KeySealer.
   */
  @Provides
  public fun provideZeroKeySealerKeySealer(zeroKeySealer: ZeroKeySealer): KeySealer = zeroKeySealer
}
