/*
 * Declares the Room database that holds one account's data. The entity list fixes the schema. The
 * annotation processor generates DalviFenRoomDatabase_Impl, and DalviFenRoomDatabaseConstructor
 * returns an instance of it to the builder. Callers reach tables only through the abstract DAO
 * accessors, which the generated class implements against this database instance. Column
 * conversions come from RoomPersistenceConverters, which are registered once at database level, so
 * every entity and DAO here can use them.
 */
package com.dalvifen.core.data.db.room

import androidx.room3.ConstructedBy
import androidx.room3.Database
import androidx.room3.RoomDatabase
import androidx.room3.ColumnTypeConverters
import com.dalvifen.core.data.db.room.converter.RoomPersistenceConverters
import com.dalvifen.core.data.db.room.dao.AccountUserRoomDao
import com.dalvifen.core.data.db.room.dao.AppRoomDao
import com.dalvifen.core.data.db.room.dao.KnownDeviceRoomDao
import com.dalvifen.core.data.db.room.dao.PendingChangeDao
import com.dalvifen.core.data.db.room.dao.PendingChangeFailureDao
import com.dalvifen.core.data.db.room.dao.PostRoomDao
import com.dalvifen.core.data.db.room.dao.ProfileAggregateRoomDao
import com.dalvifen.core.data.db.room.dao.ProfileContactRoomDao
import com.dalvifen.core.data.db.room.dao.ProfileRoomDao
import com.dalvifen.core.data.db.room.dao.SessionRoomDao
import com.dalvifen.core.data.db.room.dao.SyncMetadataDao
import com.dalvifen.core.data.db.room.datamodel.AccountActiveProfileSelectionRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AccountDefaultProfileSelectionRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppFieldValueRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppUserDataRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.KnownDeviceRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.PendingChangeDataModel
import com.dalvifen.core.data.db.room.datamodel.PendingChangeFailureDataModel
import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.PostRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.ProfilePrimaryCardSelectionRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.ProfilePrimaryEmailSelectionRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.ProfilePrimaryPhoneNumberSelectionRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.ProfileRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.SessionRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.SyncMetadataDataModel
import com.dalvifen.core.data.db.room.datamodel.UserRoomDataModel

/**
 * Every entity listed here becomes a table; adding, removing or changing one requires bumping
 * version and adding a matching migration to dalviFenRoomMigrations, or opening an existing
 * file fails. exportSchema keeps a schema snapshot per version for writing and testing those
 * migrations.
 */
@Database(
    entities = [
        AccountRoomDataModel::class,
        AccountDefaultProfileSelectionRoomDataModel::class,
        AccountActiveProfileSelectionRoomDataModel::class,
        UserRoomDataModel::class,
        ProfileRoomDataModel::class,
        EmailRoomDataModel::class,
        PhoneNumberRoomDataModel::class,
        CardRoomDataModel::class,
        ProfilePrimaryEmailSelectionRoomDataModel::class,
        ProfilePrimaryPhoneNumberSelectionRoomDataModel::class,
        ProfilePrimaryCardSelectionRoomDataModel::class,
        AppRoomDataModel::class,
        AppUserDataRoomDataModel::class,
        AppFieldValueRoomDataModel::class,
        SessionRoomDataModel::class,
        KnownDeviceRoomDataModel::class,
        PostRoomDataModel::class,
        PendingChangeDataModel::class,
        PendingChangeFailureDataModel::class,
        SyncMetadataDataModel::class,
    ],
    version = 5,
    exportSchema = true,
)
/**
 * Lets Room get the generated implementation without reflection.
 * PlatformRoomDatabaseBuilderFactory also passes DalviFenRoomDatabaseConstructor::initialize as
 * the builder factory, so both routes create the same generated class. The converter annotation
 * below applies its conversions to all entities and DAO queries in this database.
 */
@ConstructedBy(DalviFenRoomDatabaseConstructor::class)
@ColumnTypeConverters(RoomPersistenceConverters::class)
abstract class DalviFenRoomDatabase : RoomDatabase() {
    /**
     * The generated class implements each accessor. DAOs from one instance share its connection,
     * so DAO calls made inside a ZeroTransactionManager block on that same instance take part in
     * its write transaction.
     */
    abstract fun accountUserDao(): AccountUserRoomDao

    abstract fun profileDao(): ProfileRoomDao

    abstract fun profileContactDao(): ProfileContactRoomDao

    abstract fun profileAggregateDao(): ProfileAggregateRoomDao

    abstract fun appDao(): AppRoomDao

    abstract fun sessionDao(): SessionRoomDao

    abstract fun knownDeviceDao(): KnownDeviceRoomDao

    abstract fun postDao(): PostRoomDao

    abstract fun pendingChangeDao(): PendingChangeDao

    abstract fun pendingChangeFailureDao(): PendingChangeFailureDao

    /**
     * Eleven accessors serve twenty entity tables, so DAOs are not one per table. Room checks
     * every DAO query against the entities above at compile time, so dropping an entity breaks any
     * DAO that still names its table.
     */
    abstract fun syncMetadataDao(): SyncMetadataDao
}
