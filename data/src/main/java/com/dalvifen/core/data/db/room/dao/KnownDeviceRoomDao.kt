/*
 * Keeps one row per device id. Each write model is normalised into a row and then merged by an SQL
 * upsert that settles each column by comparing last-active times, so writes can arrive in any
 * order. replaceKnownDevices deletes the rows of devices missing from its list and then merges the
 * rest. The raw upsert is protected, so outside callers can reach it only through the write-model
 * methods. Both reads list the most recently active device first.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.Dao
import androidx.room3.Query
import androidx.room3.Transaction
import com.dalvifen.core.data.db.KnownDeviceWriteModel
import com.dalvifen.core.data.db.room.datamodel.KnownDeviceRoomDataModel
import com.dalvifen.core.data.db.room.mapper.toRoomDataModel
import kotlinx.coroutines.flow.Flow

@Dao
abstract class KnownDeviceRoomDao {
    /**
     * Normalises the write model (see toRoomDataModel) and merges it into the stored row.
     */
    @Transaction
    open suspend fun upsertKnownDevice(device: KnownDeviceWriteModel) {
        val row = device.toRoomDataModel()
        // Resolves to the protected overload by its parameter list, passing the normalised row's
        // fields.
        upsertKnownDevice(
            deviceId = row.deviceId,
            displayName = row.displayName,
            platform = row.platform,
            model = row.model,
            manufacturer = row.manufacturer,
            createdAt = row.createdAt,
            lastActiveAt = row.lastActiveAt,
        )
    }

    @Transaction
    open suspend fun upsertKnownDevices(devices: List<KnownDeviceWriteModel>) {
        // Each call is itself a @Transaction method; it runs inside this outer transaction.
        devices.forEach { upsertKnownDevice(it) }
    }

    /**
     * Makes the table hold exactly [devices]: rows of other devices are deleted, the given ones are
     * merged as by upsertKnownDevice.
     */
    @Transaction
    open suspend fun replaceKnownDevices(devices: List<KnownDeviceWriteModel>) {
        // Example: stored A, B, C and devices [B, D] delete A and C, merge into B and insert D. An
        // empty list empties the table. A repeated id is merged twice, the second time against the
        // row the first merge left.
        val kept = devices.mapTo(HashSet()) { it.deviceId }
        selectAllKnownDevices().filter { it.deviceId !in kept }.forEach { deleteKnownDeviceById(it.deviceId) }
        upsertKnownDevices(devices)
    }

    /**
     * On conflict the row keeps the newer activity's values and the earliest creation time.
     */
    @Query(
        """
    INSERT INTO known_device(device_id, display_name, platform, model, manufacturer, created_at, last_active_at)
    VALUES (:deviceId, :displayName, :platform, :model, :manufacturer, :createdAt, :lastActiveAt)
    ON CONFLICT(device_id) DO UPDATE SET
      display_name = CASE
        WHEN excluded.display_name = '' THEN known_device.display_name
        WHEN known_device.display_name = '' THEN excluded.display_name
        WHEN excluded.last_active_at >= known_device.last_active_at THEN excluded.display_name
        ELSE known_device.display_name
      END,
      platform = CASE
        WHEN known_device.platform IS NULL THEN excluded.platform
        WHEN excluded.last_active_at >= known_device.last_active_at THEN COALESCE(excluded.platform, known_device.platform)
        ELSE known_device.platform
      END,
      model = CASE
        WHEN known_device.model IS NULL THEN excluded.model
        WHEN excluded.last_active_at >= known_device.last_active_at THEN COALESCE(excluded.model, known_device.model)
        ELSE known_device.model
      END,
      manufacturer = CASE
        WHEN known_device.manufacturer IS NULL THEN excluded.manufacturer
        WHEN excluded.last_active_at >= known_device.last_active_at THEN COALESCE(excluded.manufacturer, known_device.manufacturer)
        ELSE known_device.manufacturer
      END,
      created_at = min(known_device.created_at, excluded.created_at),
      last_active_at = max(known_device.last_active_at, excluded.last_active_at)
    """
    )
    /**
     * Example: stored name "Phone" with last_active_at 100 and incoming "Tablet" with 90 keep
     * "Phone". Incoming 100 or later takes "Tablet", since ties go to the incoming row. An empty
     * incoming name never overwrites; an empty stored name is always filled. For platform, model
     * and manufacturer, a NULL stored value takes the incoming one, and a newer incoming NULL
     * keeps the stored value through COALESCE.
     */
    protected abstract suspend fun upsertKnownDevice(
        deviceId: String,
        displayName: String,
        platform: String?,
        model: String?,
        manufacturer: String?,
        createdAt: Long,
        lastActiveAt: Long,
    )

    /**
     * Null when the id has no row.
     */
    @Query("SELECT * FROM known_device WHERE device_id = :deviceId")
    abstract suspend fun selectKnownDeviceById(deviceId: String): KnownDeviceRoomDataModel?

    @Query("SELECT * FROM known_device ORDER BY last_active_at DESC")
    abstract suspend fun selectAllKnownDevices(): List<KnownDeviceRoomDataModel>

    /**
     * Same order as selectAllKnownDevices; the flow emits again when the table changes.
     */
    @Query("SELECT * FROM known_device ORDER BY last_active_at DESC")
    abstract fun observeKnownDevices(): Flow<List<KnownDeviceRoomDataModel>>

    @Query("DELETE FROM known_device WHERE device_id = :deviceId")
    abstract suspend fun deleteKnownDeviceById(deviceId: String)

    /**
     * Clears every device regardless of last activity.
     */
    @Query("DELETE FROM known_device")
    abstract suspend fun deleteAll()
}
