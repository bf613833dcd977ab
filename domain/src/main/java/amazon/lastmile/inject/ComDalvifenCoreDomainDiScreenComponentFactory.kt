/*
 * Mirrors the profile case for ScreenComponent.Factory, marking a subcomponent interface whose
 * Origin names that factory.
 */
package amazon.lastmile.inject

import com.dalvifen.core.domain.di.ScreenComponent
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin
import software.amazon.lastmile.kotlin.inject.anvil.internal.Subcomponent

@Subcomponent
@Origin(value = ScreenComponent.Factory::class)
public interface ComDalvifenCoreDomainDiScreenComponentFactory : ScreenComponent.Factory {
  /**
   * Because it returns this, the implementing component is itself the injected
   * ScreenComponent.Factory.
   */
  @Provides
  public fun provideScreenComponentFactory(): ScreenComponent.Factory = this
}
