/*
 * Adds RoomAccountPersistenceModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.db.RoomAccountPersistenceModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(RoomAccountPersistenceModule::class)
public interface ComDalvifenCoreDataDbRoomAccountPersistenceModule : RoomAccountPersistenceModule
