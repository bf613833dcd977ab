/*
 * Extends CryptoModule and adds no members; @Origin names CryptoModule as its source.
 */
package amazon.lastmile.inject

import com.dalvifen.core.crypto.di.CryptoModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(value = CryptoModule::class)
public interface ComDalvifenCoreCryptoDiCryptoModule : CryptoModule
