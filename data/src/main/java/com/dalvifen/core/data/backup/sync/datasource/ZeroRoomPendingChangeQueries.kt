package com.dalvifen.core.data.backup.sync.datasource

import com.dalvifen.core.data.backup.sync.model.PendingChange
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation
import com.dalvifen.core.data.db.room.dao.PendingChangeDao
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ZeroRoomPendingChangeQueries(
    private val pendingChangeDao: PendingChangeDao,
) : PendingChangeQuerySource {

    /**
     * The whole list from each DAO emission is mapped, so collectors get a new list of domain
     * objects per emission.
     */
    override fun observePendingChanges(): Flow<List<PendingChange>> =
        pendingChangeDao.observePendingChanges().map { changes ->
            changes.map { it.toDomainModel() }
        }

    override suspend fun getAll(): List<PendingChange> =
        pendingChangeDao.selectAll().map { it.toDomainModel() }

    override suspend fun getBefore(timestamp: Long): List<PendingChange> =
        pendingChangeDao.selectBefore(timestamp).map { it.toDomainModel() }

    override suspend fun getByEntity(entity: PendingChangeEntity): List<PendingChange> =
        pendingChangeDao.selectByEntity(entity.name).map { it.toDomainModel() }

    override suspend fun getByEntityBefore(
        entity: PendingChangeEntity,
        timestamp: Long,
    ): List<PendingChange> =
        pendingChangeDao
            .selectByEntityBefore(entity.name, timestamp)
            .map { it.toDomainModel() }

    override suspend fun getByEntityAndOperation(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
    ): List<PendingChange> =
        pendingChangeDao
            .selectByEntityAndOperation(entity.name, operation.name)
            .map { it.toDomainModel() }

    override suspend fun getByEntityAndOperationBefore(
        entity: PendingChangeEntity,
        operation: PendingChangeOperation,
        timestamp: Long,
    ): List<PendingChange> =
        pendingChangeDao
            .selectByEntityAndOperationBefore(entity.name, operation.name, timestamp)
            .map { it.toDomainModel() }

    /**
     * The DAO keys entity names to wrapped ids; each key is parsed back into PendingChangeEntity
     * and each id unwrapped through value into a new set.
     */
    override suspend fun getChangedEntityIds(): Map<PendingChangeEntity, Set<String>> =
        pendingChangeDao.selectChangedEntityIds()
            .mapKeys { PendingChangeEntity.fromString(it.key) }
            .mapValues { (_, ids) -> ids.mapTo(mutableSetOf()) { it.value } }

    /**
     * Only a row count is fetched, so no rows are mapped; an empty table gives zero and therefore
     * false.
     */
    override suspend fun hasPendingChanges(): Boolean =
        pendingChangeDao.countAll() > 0

    /**
     * Entity and operation are stored as the same name strings the queries pass as filters, and
     * fromString reverses that; createdAt holds epoch milliseconds, so 1000 becomes one second
     * after the epoch.
     */
    private fun PendingChangeDataModel.toDomainModel(): PendingChange =
        PendingChange(
            id = id.value,
            entity = PendingChangeEntity.fromString(entity),
            operation = PendingChangeOperation.fromString(operation),
            entityId = entityId?.value,
            createdAt = Instant.fromEpochMilliseconds(createdAt),
        )
}
