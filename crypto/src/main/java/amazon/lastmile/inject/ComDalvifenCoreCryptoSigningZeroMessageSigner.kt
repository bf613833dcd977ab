/*
 * Binds ZeroMessageSigner as the MessageSigner for kotlin-inject, so any component including this
 * interface supplies that class for MessageSigner.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.signing.MessageSigner
import com.dalvifen.core.crypto.signing.ZeroMessageSigner
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = ZeroMessageSigner::class)
public interface ComDalvifenCoreCryptoSigningZeroMessageSigner {
  /**
   * Returns the injected instance unchanged.
   */
  @Provides
  public fun provideZeroMessageSignerMessageSigner(zeroMessageSigner: ZeroMessageSigner): MessageSigner = zeroMessageSigner
}
