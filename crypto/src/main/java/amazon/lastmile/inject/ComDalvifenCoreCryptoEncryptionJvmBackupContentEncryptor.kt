/*
 * Binds JvmBackupContentEncryptor as the BackupContentEncryptor for kotlin-inject, so any
 * component including this interface supplies that class where the interface is requested.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.encryption.BackupContentEncryptor
import com.dalvifen.core.crypto.encryption.JvmBackupContentEncryptor
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = JvmBackupContentEncryptor::class)
public interface ComDalvifenCoreCryptoEncryptionJvmBackupContentEncryptor {
  /**
   * Returns the injected instance as is, only widened to the interface type.
   */
  @Provides
  public fun provideJvmBackupContentEncryptorBackupContentEncryptor(jvmBackupContentEncryptor: JvmBackupContentEncryptor):
      BackupContentEncryptor = jvmBackupContentEncryptor
}
