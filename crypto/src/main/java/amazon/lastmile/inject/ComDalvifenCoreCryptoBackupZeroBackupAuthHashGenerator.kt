/*
 * Binds ZeroBackupAuthHashGenerator as the BackupAuthHashGenerator for kotlin-inject, so any
 * component including this interface supplies that class where the interface is requested.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.backup.BackupAuthHashGenerator
import com.dalvifen.core.crypto.backup.ZeroBackupAuthHashGenerator
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = ZeroBackupAuthHashGenerator::class)
public interface ComDalvifenCoreCryptoBackupZeroBackupAuthHashGenerator {
  /**
   * Returns the injected instance as is, only widened to the interface type.
   */
  @Provides
  public fun provideZeroBackupAuthHashGeneratorBackupAuthHashGenerator(zeroBackupAuthHashGenerator: ZeroBackupAuthHashGenerator):
      BackupAuthHashGenerator = zeroBackupAuthHashGenerator
}
