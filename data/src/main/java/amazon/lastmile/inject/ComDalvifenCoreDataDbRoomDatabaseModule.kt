/*
 * Adds RoomDatabaseModule's bindings to any component that extends this interface.
 */
package amazon.lastmile.inject

import com.dalvifen.core.data.db.RoomDatabaseModule
import software.amazon.lastmile.kotlin.inject.anvil.internal.Origin

@Origin(RoomDatabaseModule::class)
public interface ComDalvifenCoreDataDbRoomDatabaseModule : RoomDatabaseModule
