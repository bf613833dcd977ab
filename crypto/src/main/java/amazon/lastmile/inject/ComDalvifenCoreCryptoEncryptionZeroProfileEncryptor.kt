/*
 * Binds ZeroProfileEncryptor as the ProfileEncryptor for kotlin-inject, so any component including
 * this interface supplies that class for ProfileEncryptor.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.encryption.ProfileEncryptor
import com.dalvifen.core.crypto.encryption.ZeroProfileEncryptor
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = ZeroProfileEncryptor::class)
public interface ComDalvifenCoreCryptoEncryptionZeroProfileEncryptor {
  /**
   * Returns the injected instance as is, only widened.
   */
  @Provides
  public fun provideZeroProfileEncryptorProfileEncryptor(zeroProfileEncryptor: ZeroProfileEncryptor): ProfileEncryptor =
      zeroProfileEncryptor
}
