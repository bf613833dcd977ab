/*
 * Adds RoomProfilePersistenceModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.db.RoomProfilePersistenceModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(RoomProfilePersistenceModule::class)
public interface ComDalvifenCoreDataDbRoomProfilePersistenceModule :
    RoomProfilePersistenceModule
