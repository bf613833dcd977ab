/*
 * Binds GenerateMnemonicUseCase to ZeroGenerateMnemonicUseCase for any component that extends this
 * interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.auth.usecase.ZeroGenerateMnemonicUseCase
import com.dalvifen.core.domain.auth.usecase.GenerateMnemonicUseCase
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroGenerateMnemonicUseCase::class)
public interface ComDalvifenCoreDataAuthUsecaseZeroGenerateMnemonicUseCase {
    /**
     * Returns its argument unchanged, so each request for GenerateMnemonicUseCase is served by the
     * ZeroGenerateMnemonicUseCase instance the graph builds.
     */
    @Provides
    public fun provideZeroGenerateMnemonicUseCaseGenerateMnemonicUseCase(zeroGenerateMnemonicUseCase:
            ZeroGenerateMnemonicUseCase): GenerateMnemonicUseCase = zeroGenerateMnemonicUseCase
}
