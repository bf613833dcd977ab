/*
 * Binds LoginWithMnemonicUseCase to ZeroLoginWithMnemonicUseCase for any component that extends
 * this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.auth.usecase.ZeroLoginWithMnemonicUseCase
import com.dalvifen.core.domain.auth.usecase.LoginWithMnemonicUseCase
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroLoginWithMnemonicUseCase::class)
public interface ComDalvifenCoreDataAuthUsecaseZeroLoginWithMnemonicUseCase {
    /**
     * Returns its argument unchanged, so each request for LoginWithMnemonicUseCase is served by
     * the ZeroLoginWithMnemonicUseCase instance the graph builds.
     */
    @Provides
    public fun provideZeroLoginWithMnemonicUseCaseLoginWithMnemonicUseCase(zeroLoginWithMnemonicUseCase:
            ZeroLoginWithMnemonicUseCase): LoginWithMnemonicUseCase = zeroLoginWithMnemonicUseCase
}
