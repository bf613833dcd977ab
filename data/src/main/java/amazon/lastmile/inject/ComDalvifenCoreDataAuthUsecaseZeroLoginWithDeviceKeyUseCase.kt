/*
 * Binds LoginWithDeviceKeyUseCase to ZeroLoginWithDeviceKeyUseCase for any component that extends
 * this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.auth.usecase.ZeroLoginWithDeviceKeyUseCase
import com.dalvifen.core.domain.auth.usecase.LoginWithDeviceKeyUseCase
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(ZeroLoginWithDeviceKeyUseCase::class)
public interface ComDalvifenCoreDataAuthUsecaseZeroLoginWithDeviceKeyUseCase {
    /**
     * Returns its argument unchanged, so each request for LoginWithDeviceKeyUseCase is served by
     * the ZeroLoginWithDeviceKeyUseCase instance that the graph builds.
     */
    @Provides
    public fun provideZeroLoginWithDeviceKeyUseCaseLoginWithDeviceKeyUseCase(zeroLoginWithDeviceKeyUseCase:
            ZeroLoginWithDeviceKeyUseCase): LoginWithDeviceKeyUseCase = zeroLoginWithDeviceKeyUseCase
}
