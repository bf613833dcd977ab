/*
 * Backs the app's Room database: it hands out one DAO per data area, creates and drops a
 * twenty-table SQLite schema, and checks that schema after migrations. schemaColumns is the shared
 * list of table names and their columns. The invalidation tracker, clearAllTables and
 * onValidateSchema read that list, while createAllTables and dropAllTables spell the same tables
 * out in SQL, so a table added in one place must be added in all of them. Room drives the open
 * delegate: createAllTables builds a fresh file, onPreMigrate runs before migrations and
 * onValidateSchema after them, and onOpen turns on foreign keys and starts the tracker.
 */
package com.dalvifen.core.data.db.room

import androidx.room3.InvalidationTracker
import androidx.room3.RoomOpenDelegate
import androidx.room3.RoomOpenDelegateMarker
import androidx.room3.util.TableInfo
import androidx.room3.util.dropFtsSyncTriggers
import androidx.room3.util.performClear
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.dalvifen.core.data.db.room.dao.AccountUserRoomDao
import com.dalvifen.core.data.db.room.dao.AccountUserRoomDao_Impl
import com.dalvifen.core.data.db.room.dao.AppRoomDao
import com.dalvifen.core.data.db.room.dao.AppRoomDao_Impl
import com.dalvifen.core.data.db.room.dao.KnownDeviceRoomDao
import com.dalvifen.core.data.db.room.dao.KnownDeviceRoomDao_Impl
import com.dalvifen.core.data.db.room.dao.PendingChangeDao
import com.dalvifen.core.data.db.room.dao.PendingChangeDao_Impl
import com.dalvifen.core.data.db.room.dao.PendingChangeFailureDao
import com.dalvifen.core.data.db.room.dao.PendingChangeFailureDao_Impl
import com.dalvifen.core.data.db.room.dao.PostRoomDao
import com.dalvifen.core.data.db.room.dao.PostRoomDao_Impl
import com.dalvifen.core.data.db.room.dao.ProfileAggregateRoomDao
import com.dalvifen.core.data.db.room.dao.ProfileAggregateRoomDao_Impl
import com.dalvifen.core.data.db.room.dao.ProfileContactRoomDao
import com.dalvifen.core.data.db.room.dao.ProfileContactRoomDao_Impl
import com.dalvifen.core.data.db.room.dao.ProfileRoomDao
import com.dalvifen.core.data.db.room.dao.ProfileRoomDao_Impl
import com.dalvifen.core.data.db.room.dao.SessionRoomDao
import com.dalvifen.core.data.db.room.dao.SessionRoomDao_Impl
import com.dalvifen.core.data.db.room.dao.SyncMetadataDao
import com.dalvifen.core.data.db.room.dao.SyncMetadataDao_Impl

/**
 * The tables that createAllTables makes, each with its columns; the invalidation tracker, the
 * table clearing and the schema check after a migration all use this list.
 */
private val schemaColumns: Map<String, String> = linkedMapOf(
    "account" to "id active_profile_id created_at updated_at",
    "account_default_profile_selection" to "account_id profile_id",
    "account_active_profile_selection" to "account_id profile_id",
    "user" to "id first_name last_name gender phone_number date_of_birth avatar_path created_at updated_at",
    "profile" to "id account_id name first_name last_name gender date_of_birth avatar_path avatar_url kyc_status is_default created_at updated_at",
    "email" to "id profile_id email_address is_verified is_primary created_at updated_at",
    "phone_number" to "id profile_id phone_number is_primary created_at updated_at",
    "card" to "id profile_id card_holder_name encrypted_card_number expiry_month expiry_year card_type is_primary created_at updated_at",
    "profile_primary_email_selection" to "profile_id email_id",
    "profile_primary_phone_number_selection" to "profile_id phone_number_id",
    "profile_primary_card_selection" to "profile_id card_id",
    "App" to "id name iconUrl websiteUrl profileId lastAccessed createdAt updatedAt",
    "AppUserData" to "id profileId appId userId firstName lastName emailAddress phoneNumber gender createdAt updatedAt",
    "AppFieldValue" to "profileId appId name title type fieldValue isCustom",
    "Session" to "id appId profileId appName appDomainName appProfileImage deviceId deviceName ipAddress countryCode browser os lastActive isActive",
    "known_device" to "device_id display_name platform model manufacturer created_at last_active_at",
    "posts" to "id title body",
    "pending_change" to "id entity operation entity_id created_at retry_count",
    "pending_change_failure" to "pending_change_id error_type retry_count last_attempt_at first_failed_at",
    "sync_metadata" to "id last_sync_timestamp",
)

/**
 * Every DAO implementation is constructed with this database object, and the accessor methods
 * below only return those cached instances.
 */
public class DalviFenRoomDatabase_Impl : DalviFenRoomDatabase() {
  // by lazy builds each DAO on first use and then reuses it. Kotlin's default lazy is
  // synchronized, so two threads asking at the same moment still get a single instance.
  private val _accountUserDao by lazy { AccountUserRoomDao_Impl(this) }
  private val _profileDao by lazy { ProfileRoomDao_Impl(this) }
  private val _profileContactDao by lazy { ProfileContactRoomDao_Impl(this) }
  private val _profileAggregateDao by lazy { ProfileAggregateRoomDao_Impl(this) }
  private val _appDao by lazy { AppRoomDao_Impl(this) }
  private val _sessionDao by lazy { SessionRoomDao_Impl(this) }
  private val _knownDeviceDao by lazy { KnownDeviceRoomDao_Impl(this) }
  private val _postDao by lazy { PostRoomDao_Impl(this) }
  private val _pendingChangeDao by lazy { PendingChangeDao_Impl(this) }
  private val _pendingChangeFailureDao by lazy { PendingChangeFailureDao_Impl(this) }
  private val _syncMetadataDao by lazy { SyncMetadataDao_Impl(this) }

  // Each accessor returns the same object on every call for a given database instance, so callers
  // may keep the reference instead of asking again.
  override fun accountUserDao(): AccountUserRoomDao = _accountUserDao
  override fun profileDao(): ProfileRoomDao = _profileDao
  override fun profileContactDao(): ProfileContactRoomDao = _profileContactDao
  override fun profileAggregateDao(): ProfileAggregateRoomDao = _profileAggregateDao
  override fun appDao(): AppRoomDao = _appDao
  override fun sessionDao(): SessionRoomDao = _sessionDao
  override fun knownDeviceDao(): KnownDeviceRoomDao = _knownDeviceDao
  override fun postDao(): PostRoomDao = _postDao
  override fun pendingChangeDao(): PendingChangeDao = _pendingChangeDao
  override fun pendingChangeFailureDao(): PendingChangeFailureDao = _pendingChangeFailureDao
  override fun syncMetadataDao(): SyncMetadataDao = _syncMetadataDao

  // Room asks for this delegate when it opens the file. The delegate carries the identity hashes
  // and the create, drop, open and validation steps below.
  protected override fun createOpenDelegate(): RoomOpenDelegateMarker = DalviFenRoomOpenDelegate(this)

  // Table names are matched as written in the DAOs' observed queries (App, Session, user).
  protected override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, emptyMap(), emptyMap(), *schemaColumns.keys.toTypedArray())

  // Foreign keys are deferred while every table is emptied, so the order of the tables is free.
  override suspend fun clearAllTables() {
    // Only the tables listed in schemaColumns are passed, so a table left out of that map would
    // keep its rows after a clear.
    performClear(this, true, *schemaColumns.keys.toTypedArray())
  }

  // The first hash passed here is the same string that createAllTables writes into
  // room_master_table, so the two must change together. The database reference is kept only so
  // that onOpen can start its invalidation tracker.
  private class DalviFenRoomOpenDelegate(
    private val database: DalviFenRoomDatabase_Impl,
  ) : RoomOpenDelegate(5, "c71bb540c304971307ddb4707889e309", "e8a11e131e0464df617160d2e6b92119") {
    /**
     * Every statement uses IF NOT EXISTS, so running this on a file that already holds some of
     * these tables leaves them and their rows untouched, and no columns are compared here. A table
     * may name a parent that is created later, as the selection tables name profile, because
     * SQLite resolves foreign key targets only when rows are written.
     */
    override suspend fun createAllTables(connection: SQLiteConnection) {
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `account` (`id` TEXT NOT NULL, `active_profile_id` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
      // PRIMARY KEY(account_id) allows at most one default profile per account. The composite key
      // into profile(id, account_id) means the chosen profile must belong to the same account; for
      // example, a row (a1, p9) is rejected when p9's account_id is a2.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `account_default_profile_selection` (`account_id` TEXT NOT NULL, `profile_id` TEXT NOT NULL, PRIMARY KEY(`account_id`), FOREIGN KEY(`account_id`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`profile_id`, `account_id`) REFERENCES `profile`(`id`, `account_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_account_default_profile_selection_profile_id` ON `account_default_profile_selection` (`profile_id`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_account_default_profile_selection_profile_account` ON `account_default_profile_selection` (`profile_id`, `account_id`)")
      // This table has the same shape and rules as the default selection but is kept separately,
      // so an account's active profile and its default profile can be different rows of profile.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `account_active_profile_selection` (`account_id` TEXT NOT NULL, `profile_id` TEXT NOT NULL, PRIMARY KEY(`account_id`), FOREIGN KEY(`account_id`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`profile_id`, `account_id`) REFERENCES `profile`(`id`, `account_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_account_active_profile_selection_profile_id` ON `account_active_profile_selection` (`profile_id`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_account_active_profile_selection_profile_account` ON `account_active_profile_selection` (`profile_id`, `account_id`)")
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `first_name` TEXT, `last_name` TEXT, `gender` TEXT, `phone_number` TEXT, `date_of_birth` TEXT, `avatar_path` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
      // kyc_status defaults to 'UNVERIFIED' and is_default to 0, so an insert that leaves them out
      // still satisfies their NOT NULL constraints.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `profile` (`id` TEXT NOT NULL, `account_id` TEXT NOT NULL, `name` TEXT NOT NULL, `first_name` TEXT, `last_name` TEXT, `gender` TEXT, `date_of_birth` TEXT, `avatar_path` TEXT, `avatar_url` TEXT, `kyc_status` TEXT NOT NULL DEFAULT 'UNVERIFIED', `is_default` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`account_id`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_profile_account_id` ON `profile` (`account_id`)")
      // This unique index is the parent key for the (profile_id, account_id) foreign keys of both
      // account selection tables. SQLite needs a primary key or unique index on exactly those
      // parent columns, so without it, writes to those tables fail with a foreign key mismatch.
      connection.execSQL(
          "CREATE UNIQUE INDEX IF NOT EXISTS `idx_profile_id_account_id_unique` ON `profile` (`id`, `account_id`)")
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `email` (`id` TEXT NOT NULL, `profile_id` TEXT NOT NULL, `email_address` TEXT NOT NULL, `is_verified` INTEGER NOT NULL DEFAULT 0, `is_primary` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_email_profile_id` ON `email` (`profile_id`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_email_address` ON `email` (`email_address`)")
      // The uniqueness is per profile, not global: the same address may appear under two profiles,
      // but only once under any one profile.
      connection.execSQL(
          "CREATE UNIQUE INDEX IF NOT EXISTS `idx_email_profile_address_unique` ON `email` (`profile_id`, `email_address`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_email_primary` ON `email` (`profile_id`, `is_primary`)")
      // This index is the parent key for the (email_id, profile_id) foreign key of
      // profile_primary_email_selection. It plays the same role as the unique profile index above.
      connection.execSQL(
          "CREATE UNIQUE INDEX IF NOT EXISTS `idx_email_id_profile_id_unique` ON `email` (`id`, `profile_id`)")
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `phone_number` (`id` TEXT NOT NULL, `profile_id` TEXT NOT NULL, `phone_number` TEXT NOT NULL, `is_primary` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_phone_number_profile_id` ON `phone_number` (`profile_id`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_phone_number` ON `phone_number` (`phone_number`)")
      // A phone number is unique within one profile, but the same number may be stored under
      // different profiles.
      connection.execSQL(
          "CREATE UNIQUE INDEX IF NOT EXISTS `idx_phone_number_profile_unique` ON `phone_number` (`profile_id`, `phone_number`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_phone_number_primary` ON `phone_number` (`profile_id`, `is_primary`)")
      // This index is the parent key for the (phone_number_id, profile_id) foreign key of
      // profile_primary_phone_number_selection.
      connection.execSQL(
          "CREATE UNIQUE INDEX IF NOT EXISTS `idx_phone_number_id_profile_id_unique` ON `phone_number` (`id`, `profile_id`)")
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `card` (`id` TEXT NOT NULL, `profile_id` TEXT NOT NULL, `card_holder_name` TEXT NOT NULL, `encrypted_card_number` TEXT NOT NULL, `expiry_month` INTEGER NOT NULL, `expiry_year` INTEGER NOT NULL, `card_type` TEXT NOT NULL, `is_primary` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_card_profile_id` ON `card` (`profile_id`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_card_primary` ON `card` (`profile_id`, `is_primary`)")
      // This index is the parent key for the (card_id, profile_id) foreign key of
      // profile_primary_card_selection.
      connection.execSQL(
          "CREATE UNIQUE INDEX IF NOT EXISTS `idx_card_id_profile_id_unique` ON `card` (`id`, `profile_id`)")
      // Each profile has at most one row here naming its primary email. Because the email key
      // includes profile_id, a profile can only select one of its own emails, and deleting either
      // that email or the profile removes the selection by cascade.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `profile_primary_email_selection` (`profile_id` TEXT NOT NULL, `email_id` TEXT NOT NULL, PRIMARY KEY(`profile_id`), FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`email_id`, `profile_id`) REFERENCES `email`(`id`, `profile_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_profile_primary_email_selection_email_profile` ON `profile_primary_email_selection` (`email_id`, `profile_id`)")
      // This follows the same rules as the primary email selection: one row per profile, limited
      // to that profile's own phone numbers.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `profile_primary_phone_number_selection` (`profile_id` TEXT NOT NULL, `phone_number_id` TEXT NOT NULL, PRIMARY KEY(`profile_id`), FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`phone_number_id`, `profile_id`) REFERENCES `phone_number`(`id`, `profile_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_profile_primary_phone_selection_phone_profile` ON `profile_primary_phone_number_selection` (`phone_number_id`, `profile_id`)")
      // This follows the same rules for cards: one selected card per profile, which must carry the
      // same profile_id.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `profile_primary_card_selection` (`profile_id` TEXT NOT NULL, `card_id` TEXT NOT NULL, PRIMARY KEY(`profile_id`), FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`card_id`, `profile_id`) REFERENCES `card`(`id`, `profile_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_profile_primary_card_selection_card_profile` ON `profile_primary_card_selection` (`card_id`, `profile_id`)")
      // The key is (profileId, id), so the same app id can appear once under each profile.
      // AppUserData, AppFieldValue and Session all reference App on this pair, in this column
      // order.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `App` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `iconUrl` TEXT, `websiteUrl` TEXT NOT NULL, `profileId` TEXT NOT NULL, `lastAccessed` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`profileId`, `id`), FOREIGN KEY(`profileId`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `app_profile_id_idx` ON `App` (`profileId`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `app_last_accessed_idx` ON `App` (`lastAccessed`)")
      // The primary key allows one row per app per profile. The row is removed when its App row is
      // deleted, and also when the user row named by userId is deleted.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `AppUserData` (`id` TEXT NOT NULL, `profileId` TEXT NOT NULL, `appId` TEXT NOT NULL, `userId` TEXT NOT NULL, `firstName` TEXT, `lastName` TEXT, `emailAddress` TEXT, `phoneNumber` TEXT, `gender` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`profileId`, `appId`), FOREIGN KEY(`profileId`, `appId`) REFERENCES `App`(`profileId`, `id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`userId`) REFERENCES `user`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `app_user_data_profile_app_idx` ON `AppUserData` (`profileId`, `appId`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `app_user_data_user_id_idx` ON `AppUserData` (`userId`)")
      // The key adds name to the app pair, so each field name holds one value per app per profile.
      // isCustom defaults to 0.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `AppFieldValue` (`profileId` TEXT NOT NULL, `appId` TEXT NOT NULL, `name` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `fieldValue` TEXT NOT NULL, `isCustom` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`profileId`, `appId`, `name`), FOREIGN KEY(`profileId`, `appId`) REFERENCES `App`(`profileId`, `id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      // isActive defaults to 1, so a session inserted without it counts as active. deviceId has no
      // foreign key to known_device, so deleting a device leaves its sessions in place.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `Session` (`id` TEXT NOT NULL, `appId` TEXT NOT NULL, `profileId` TEXT NOT NULL, `appName` TEXT NOT NULL, `appDomainName` TEXT NOT NULL, `appProfileImage` TEXT, `deviceId` TEXT, `deviceName` TEXT, `ipAddress` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `browser` TEXT NOT NULL, `os` TEXT NOT NULL, `lastActive` INTEGER NOT NULL, `isActive` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`id`), FOREIGN KEY(`profileId`, `appId`) REFERENCES `App`(`profileId`, `id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `session_profile_app_id_idx` ON `Session` (`profileId`, `appId`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `session_profile_active_idx` ON `Session` (`profileId`, `isActive`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `session_device_id_idx` ON `Session` (`deviceId`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `session_is_active_idx` ON `Session` (`isActive`)")
      // device_id is the sole key, so storing the same device again conflicts with the existing
      // row.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `known_device` (`device_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `platform` TEXT, `model` TEXT, `manufacturer` TEXT, `created_at` INTEGER NOT NULL, `last_active_at` INTEGER NOT NULL, PRIMARY KEY(`device_id`))")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `idx_known_device_last_active` ON `known_device` (`last_active_at`)")
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `posts` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, PRIMARY KEY(`id`))")
      // entity_id may be null, and retry_count starts at 0 when an insert leaves it out.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `pending_change` (`id` TEXT NOT NULL, `entity` TEXT NOT NULL, `operation` TEXT NOT NULL, `entity_id` TEXT, `created_at` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `pending_change_entity_idx` ON `pending_change` (`entity`)")
      connection.execSQL(
          "CREATE INDEX IF NOT EXISTS `pending_change_entity_operation_idx` ON `pending_change` (`entity`, `operation`)")
      // The key is the pending change's own id, so each change has at most one failure row. That
      // row disappears by cascade when the change is deleted.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `pending_change_failure` (`pending_change_id` TEXT NOT NULL, `error_type` TEXT NOT NULL, `retry_count` INTEGER NOT NULL DEFAULT 0, `last_attempt_at` INTEGER NOT NULL, `first_failed_at` INTEGER NOT NULL, PRIMARY KEY(`pending_change_id`), FOREIGN KEY(`pending_change_id`) REFERENCES `pending_change`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
      // An insert without id gets id 1, so every such insert targets the same key, and
      // last_sync_timestamp starts at 0.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `sync_metadata` (`id` INTEGER NOT NULL DEFAULT 1, `last_sync_timestamp` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
      // This table is not in schemaColumns, so validation, clearAllTables and dropAllTables all
      // leave it alone.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
      // INSERT OR REPLACE on a fixed id keeps a single row, overwritten each time with the hash
      // given to the delegate above.
      connection.execSQL(
          "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c71bb540c304971307ddb4707889e309')")
    }

    /**
     * This drops exactly the twenty tables of schemaColumns, and each table's indices are dropped
     * along with it. room_master_table is not dropped here.
     */
    override suspend fun dropAllTables(connection: SQLiteConnection) {
      connection.execSQL("DROP TABLE IF EXISTS `account`")
      connection.execSQL("DROP TABLE IF EXISTS `account_default_profile_selection`")
      connection.execSQL("DROP TABLE IF EXISTS `account_active_profile_selection`")
      connection.execSQL("DROP TABLE IF EXISTS `user`")
      connection.execSQL("DROP TABLE IF EXISTS `profile`")
      connection.execSQL("DROP TABLE IF EXISTS `email`")
      connection.execSQL("DROP TABLE IF EXISTS `phone_number`")
      connection.execSQL("DROP TABLE IF EXISTS `card`")
      connection.execSQL("DROP TABLE IF EXISTS `profile_primary_email_selection`")
      connection.execSQL("DROP TABLE IF EXISTS `profile_primary_phone_number_selection`")
      connection.execSQL("DROP TABLE IF EXISTS `profile_primary_card_selection`")
      connection.execSQL("DROP TABLE IF EXISTS `App`")
      connection.execSQL("DROP TABLE IF EXISTS `AppUserData`")
      connection.execSQL("DROP TABLE IF EXISTS `AppFieldValue`")
      connection.execSQL("DROP TABLE IF EXISTS `Session`")
      connection.execSQL("DROP TABLE IF EXISTS `known_device`")
      connection.execSQL("DROP TABLE IF EXISTS `posts`")
      connection.execSQL("DROP TABLE IF EXISTS `pending_change`")
      connection.execSQL("DROP TABLE IF EXISTS `pending_change_failure`")
      connection.execSQL("DROP TABLE IF EXISTS `sync_metadata`")
    }

    /**
     * A new file needs no steps beyond createAllTables.
     */
    override suspend fun onCreate(connection: SQLiteConnection) {
    }

    override suspend fun onOpen(connection: SQLiteConnection) {
      connection.execSQL("PRAGMA foreign_keys = ON")
      // This hands the open connection to the tracker built by createInvalidationTracker, so it
      // can follow the tables named in schemaColumns.
      database.internalInitInvalidationTracker(connection)
    }

    override suspend fun onPreMigrate(connection: SQLiteConnection) {
      // This removes Room's FTS sync triggers before any migration runs. None of the tables
      // created above are FTS tables.
      dropFtsSyncTriggers(connection)
    }

    /**
     * No extra steps run once the migrations have finished; onValidateSchema performs the checks.
     */
    override suspend fun onPostMigrate(connection: SQLiteConnection) {
    }

    /**
     * Runs after the migrations: every table of the current schema must exist with exactly its
     * columns, or opening fails with the difference.
     */
    override suspend fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
      // A linkedMapOf iterates in insertion order, so when several tables differ, the first one
      // listed in schemaColumns is the one reported.
      for ((table, columns) in schemaColumns) {
        // The split is on single spaces: "id title body" gives {id, title, body}. A doubled space
        // would add an empty name to the set, and every check of that table would then fail. As
        // sets, column order and repeated names do not matter.
        val expected = columns.split(' ').toSet()
        // Only column names are compared. Types, nullability, defaults, keys and indices are not
        // part of this check.
        val found = TableInfo.read(connection, table).columns.keys
        // For example, if posts gained an author column, found would be {id, title, body, author},
        // which is not equal to expected, so opening fails with a message naming posts.
        if (found != expected) {
          return ValidationResult(false, "$table\n Expected: $expected\n Found: $found")
        }
      }
      // This is reached only when every table in schemaColumns matched its expected column set.
      return ValidationResult(true, null)
    }

  }
}
