/*
 * Binds RegisterAccountUseCase to ZeroRegisterAccountUseCase for any component that extends this
 * interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.auth.usecase.ZeroRegisterAccountUseCase
import com.dalvifen.core.domain.auth.usecase.RegisterAccountUseCase
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroRegisterAccountUseCase::class)
public interface ComDalvifenCoreDataAuthUsecaseZeroRegisterAccountUseCase {
    /**
     * Returns its argument unchanged, so each request for RegisterAccountUseCase is served by the
     * ZeroRegisterAccountUseCase instance the graph builds.
     */
    @Provides
    public fun provideZeroRegisterAccountUseCaseRegisterAccountUseCase(zeroRegisterAccountUseCase:
            ZeroRegisterAccountUseCase): RegisterAccountUseCase = zeroRegisterAccountUseCase
}
