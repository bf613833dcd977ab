/*
 * Ties a subcomponent interface to ProfileComponent.Factory, recorded through Origin, and makes
 * that factory injectable.
 */
package amazon.lastmile.inject

import com.dalvifen.core.domain.di.ProfileComponent
import me.tatarka.inject.annotations.Provides
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin
import software.amazon.lastmile.kotlin.inject.anvil.internal.Subcomponent

@Subcomponent
@Origin(value = ProfileComponent.Factory::class)
public interface ComDalvifenCoreDomainDiProfileComponentFactory : ProfileComponent.Factory {
  /**
   * Returns this, so any component implementing this interface binds itself as the
   * ProfileComponent.Factory.
   */
  @Provides
  public fun provideProfileComponentFactory(): ProfileComponent.Factory = this
}
