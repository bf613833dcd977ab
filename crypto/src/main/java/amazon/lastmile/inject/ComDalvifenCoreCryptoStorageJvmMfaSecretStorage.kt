/*
 * Binds JvmMfaSecretStorage as the MfaSecretStorage for kotlin-inject, so any component including
 * this interface supplies that class for MfaSecretStorage.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.storage.JvmMfaSecretStorage
import com.dalvifen.core.crypto.storage.MfaSecretStorage
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = JvmMfaSecretStorage::class)
public interface ComDalvifenCoreCryptoStorageJvmMfaSecretStorage {
  /**
   * Returns the injected instance as is, only widened.
   */
  @Provides
  public fun provideJvmMfaSecretStorageMfaSecretStorage(jvmMfaSecretStorage: JvmMfaSecretStorage): MfaSecretStorage =
      jvmMfaSecretStorage
}
