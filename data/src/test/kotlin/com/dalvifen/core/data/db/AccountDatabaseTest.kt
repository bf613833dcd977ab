/*
 * Exercises the account's Room database on a real SQLite file: fresh creation, migration of a
 * hand-written version 1 schema, cascading deletes, a full wipe, and the account and profile
 * repositories built on it. Room instances come from the same builder the app uses. The raw helper
 * opens the file separately with the bundled driver, so schema version and table names are read
 * outside Room. Tests that use raw after Room close the database first, and the migration test
 * writes the old file before Room opens it. Row counts go through Room's own connection, so they
 * see what the DAOs wrote.
 */
package com.dalvifen.core.data.db

import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL
import com.dalvifen.core.common.Uuid
import com.dalvifen.core.common.time.SystemTimeProvider
import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.StandInDataTest
import com.dalvifen.core.data.account.datasource.RoomAccountDataSource
import com.dalvifen.core.data.account.repository.DalviFenCreationRepository
import com.dalvifen.core.data.account.repository.DalviFenRepository
import com.dalvifen.core.data.backup.sync.datasource.ZeroRoomPendingChangeWriter
import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.db.room.PlatformRoomDatabaseBuilderFactory
import com.dalvifen.core.data.db.room.accountRoomDatabaseName
import com.dalvifen.core.data.db.room.buildDalviFenRoomDatabase
import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.PostRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.ProfileRoomDataModel
import com.dalvifen.core.data.profile.datasource.RoomProfileDataSource
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class AccountDatabaseTest : StandInDataTest() {
    /**
     * The same id names the database file and fills the account row, so seeded and migrated rows
     * belong to the account whose file is opened.
     */
    private val databaseAccountId = "a1"
    /**
     * Every table the current schema must hold; a table left out here is neither checked for
     * creation nor counted in the wipe test.
     */
    private val tables = ("account account_default_profile_selection account_active_profile_selection user profile " +
        "email phone_number card profile_primary_email_selection profile_primary_phone_number_selection " +
        "profile_primary_card_selection App AppUserData AppFieldValue Session known_device posts pending_change " +
        "pending_change_failure sync_metadata").split(' ')

    // Built as RoomDatabaseModule builds the account's database.
    private fun openDatabase(): DalviFenRoomDatabase =
        buildDalviFenRoomDatabase(PlatformRoomDatabaseBuilderFactory().createAccountDatabaseBuilder(databaseAccountId))

    /**
     * Recomputed on each access from the base test's home directory, giving home/.dalvifen/ plus
     * the name that accountRoomDatabaseName derives from the account id.
     */
    private val file get() = File(File(home.toFile(), ".dalvifen"), accountRoomDatabaseName(databaseAccountId))

    /**
     * Opens a separate connection for one block and closes it in finally, so a failing assertion
     * inside the block still releases the file.
     */
    private fun <T> raw(block: (SQLiteConnection) -> T): T =
        BundledSQLiteDriver().open(file.path).let { connection -> try { block(connection) } finally { connection.close() } }

    /**
     * Reads column 0 of each result row as a long; a query with no rows gives an empty list, and
     * use closes the statement afterwards.
     */
    private fun SQLiteConnection.longs(sql: String): List<Long> = prepare(sql).use { stmt ->
        buildList { while (stmt.step()) add(stmt.getLong(0)) }
    }

    private fun SQLiteConnection.texts(sql: String): List<String> = prepare(sql).use { stmt ->
        buildList { while (stmt.step()) add(stmt.getText(0)) }
    }

    /**
     * Runs read-only and outside a transaction on a connection Room hands out. Each COUNT(*)
     * yields exactly one row, so single never throws here, and the backticks quote names such as
     * user and App.
     */
    private suspend fun DalviFenRoomDatabase.rowCounts(): Map<String, Long> = performSuspending(this, true, false) { c ->
        tables.associateWith { c.longs("SELECT COUNT(*) FROM `$it`").single() }
    }

    /**
     * Every optional column is null and both timestamps are 1, so profiles differ only by id, by a
     * name of "P" plus the id, and by isDefault, which is 0 unless given.
     */
    private fun profile(id: String, isDefault: Long = 0) =
        ProfileRoomDataModel(id, databaseAccountId, "P$id", null, null, null, null, null, null, isDefault = isDefault, createdAt = 1, updatedAt = 1)

    // One row in each table that the account and profile own, plus device, post and sync rows.
    private suspend fun DalviFenRoomDatabase.seed() {
        // The account goes in first because profile rows reference it, and the profile goes in
        // before the email, app and session that reference p1; eight tables get a direct row,
        // which the wipe test counts on.
        accountUserDao().insertAccount(AccountRoomDataModel(databaseAccountId, null, 1, 1))
        profileDao().insertProfile(profile("p1", isDefault = 1))
        profileContactDao().insertEmail(EmailRoomDataModel("e1", "p1", "a@b.c", 1, 1, 1, 1))
        appDao().insertApp("app1", "App", null, "https://app", "p1", 1, 1, 1)
        // Ties the session to app1, profile p1 and device d1, the device inserted on the next
        // line.
        sessionDao().insertSession("s1", "app1", "p1", "App", "app", null, "d1", "Desk", "127.0.0.1", "DE", "b", "os", 5, true)
        knownDeviceDao().upsertKnownDevice(KnownDeviceWriteModel("d1", "Desk", createdAt = Instant.fromEpochMilliseconds(1), lastActiveAt = Instant.fromEpochMilliseconds(2)))
        postDao().upsertPosts(listOf(PostRoomDataModel("post1", "t", "b")))
        syncMetadataDao().upsertLastSyncTimestamp(9)
    }

    @Test
    fun `a new database is created at version 5 with every table`() = runBlocking {
        // The count query below is what makes Room open the file and build the schema; it returns
        // 0 on the empty database.
        val db = openDatabase()
        assertEquals(0, db.accountUserDao().countAccounts())
        // Closed before the raw read, so the checks see the file after Room has finished with it.
        db.close()
        raw { c ->
            assertEquals(listOf(5L), c.longs("PRAGMA user_version"))
            val created = c.texts("SELECT name FROM sqlite_master WHERE type = 'table'")
            // Extra tables such as Room's own bookkeeping ones are allowed; only the listed ones
            // must exist, and the message names any that are missing.
            assertTrue(created.containsAll(tables), "missing: ${tables - created.toSet()}")
        }
    }

    @Test
    fun `a version 1 database is migrated to 5 keeping its rows`() = runBlocking {
        // Room has not run yet, so the .dalvifen directory may not exist and the raw driver could
        // not create the file in it.
        file.parentFile.mkdirs()
        // Writes the version 1 layout by hand, where the active profile, default flag and primary
        // flag still live in columns. It then sets user_version to 1, so opening with Room runs
        // the migrations up to 5.
        raw { c ->
            listOf(
                "CREATE TABLE account (id TEXT NOT NULL PRIMARY KEY, active_profile_id TEXT, created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL)",
                "CREATE TABLE user (id TEXT NOT NULL PRIMARY KEY, first_name TEXT, last_name TEXT, gender TEXT, phone_number TEXT, date_of_birth TEXT, avatar_path TEXT, created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL)",
                "CREATE TABLE profile (id TEXT NOT NULL PRIMARY KEY, account_id TEXT NOT NULL REFERENCES account(id) ON DELETE CASCADE, name TEXT NOT NULL, first_name TEXT, last_name TEXT, gender TEXT, date_of_birth TEXT, avatar_path TEXT, avatar_url TEXT, kyc_status TEXT NOT NULL DEFAULT 'UNVERIFIED', is_default INTEGER NOT NULL DEFAULT 0, created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL)",
                "CREATE TABLE email (id TEXT NOT NULL PRIMARY KEY, profile_id TEXT NOT NULL REFERENCES profile(id) ON DELETE CASCADE, email_address TEXT NOT NULL, is_verified INTEGER NOT NULL DEFAULT 0, is_primary INTEGER NOT NULL DEFAULT 0, created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL)",
                "CREATE TABLE phone_number (id TEXT NOT NULL PRIMARY KEY, profile_id TEXT NOT NULL REFERENCES profile(id) ON DELETE CASCADE, phone_number TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL)",
                "CREATE TABLE card (id TEXT NOT NULL PRIMARY KEY, profile_id TEXT NOT NULL REFERENCES profile(id) ON DELETE CASCADE, card_holder_name TEXT NOT NULL, encrypted_card_number TEXT NOT NULL, expiry_month INTEGER NOT NULL, expiry_year INTEGER NOT NULL, card_type TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, created_at INTEGER NOT NULL, updated_at INTEGER NOT NULL)",
                "CREATE TABLE App (id TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL, iconUrl TEXT, websiteUrl TEXT NOT NULL, profileId TEXT NOT NULL, lastAccessed INTEGER NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)",
                "CREATE TABLE AppUserData (id TEXT NOT NULL PRIMARY KEY, appId TEXT NOT NULL, userId TEXT NOT NULL, firstName TEXT, lastName TEXT, emailAddress TEXT, phoneNumber TEXT, gender TEXT, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)",
                "CREATE TABLE AppFieldValue (appId TEXT NOT NULL, name TEXT NOT NULL, title TEXT NOT NULL, type TEXT NOT NULL, fieldValue TEXT NOT NULL, isCustom INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(appId, name))",
                "CREATE TABLE Session (id TEXT NOT NULL PRIMARY KEY, appId TEXT NOT NULL, appName TEXT NOT NULL, appDomainName TEXT NOT NULL, appProfileImage TEXT, deviceId TEXT, ipAddress TEXT NOT NULL, countryCode TEXT NOT NULL, browser TEXT NOT NULL, os TEXT NOT NULL, lastActive INTEGER NOT NULL, isActive INTEGER NOT NULL DEFAULT 1)",
                "CREATE TABLE known_device (device_id TEXT NOT NULL PRIMARY KEY, display_name TEXT NOT NULL, platform TEXT, model TEXT, manufacturer TEXT, created_at INTEGER NOT NULL, last_active_at INTEGER NOT NULL)",
                "CREATE TABLE posts (id TEXT NOT NULL PRIMARY KEY, title TEXT NOT NULL, body TEXT NOT NULL)",
                "INSERT INTO account VALUES ('a1', 'p1', 1, 1)",
                "INSERT INTO user (id, created_at, updated_at) VALUES ('u1', 1, 1)",
                "INSERT INTO profile (id, account_id, name, is_default, created_at, updated_at) VALUES ('p1', 'a1', 'Main', 1, 1, 1)",
                "INSERT INTO email (id, profile_id, email_address, is_primary, created_at, updated_at) VALUES ('e1', 'p1', 'a@b.c', 1, 1, 1)",
                "INSERT INTO App VALUES ('app1', 'App', NULL, 'https://app', 'p1', 1, 1, 1)",
                "INSERT INTO AppUserData (id, appId, userId, createdAt, updatedAt) VALUES ('ud1', 'app1', 'u1', 1, 1)",
                "INSERT INTO AppFieldValue VALUES ('app1', 'email', 'Email', 'text', 'a@b.c', 0)",
                "INSERT INTO Session VALUES ('s1', 'app1', 'App', 'app', NULL, 'd1', '127.0.0.1', 'DE', 'b', 'os', 5, 1)",
                "PRAGMA user_version = 1",
            ).forEach(c::execSQL)
        }
        val db = openDatabase()
        // Each read below goes through the version 5 DAOs, so it shows that the old column values
        // p1, is_default 1 and is_primary 1 were carried into the new schema.
        assertEquals("p1", db.accountUserDao().selectAccountById(databaseAccountId)?.activeProfileId)
        assertEquals("p1", db.profileDao().selectDefaultProfileByAccountId(databaseAccountId)?.id)
        assertEquals("e1", db.profileContactDao().selectPrimaryEmailByProfileId("p1")?.id)
        assertEquals("app1", db.appDao().getAppById("p1", "app1")?.id)
        assertEquals(listOf("ud1"), db.appDao().getAppUserDataByAppId("p1", "app1").map { it.id })
        // Version 1 Session has no device name column, so the migrated row reads it as null; the
        // !! fails the test if the session itself was lost.
        assertNull(db.sessionDao().getSessionById("p1", "s1")!!.deviceName)
        db.close()
        // After Room closes, the file reports the version it migrated to.
        raw { c -> assertEquals(listOf(5L), c.longs("PRAGMA user_version")) }
    }

    @Test
    fun `deleting a profile removes its contacts, apps and sessions`() = runBlocking {
        val db = openDatabase()
        db.seed()
        // Only the profile is deleted; the rows that reference it must go with it.
        db.profileDao().deleteProfileById("p1")
        val counts = db.rowCounts()
        for (table in listOf("profile", "email", "App", "Session", "account_default_profile_selection", "profile_primary_email_selection")) {
            assertEquals(0, counts[table], table)
        }
        // The owning account survives the profile's deletion.
        assertEquals(1, counts["account"])
        db.close()
    }

    @Test
    fun `the cleaner wipes every row`() = runBlocking {
        val db = openDatabase()
        db.seed()
        // At least the eight directly seeded tables hold rows, so the all-zero check below cannot
        // pass on an already empty database.
        assertTrue(db.rowCounts().values.count { it > 0 } >= 8)
        ZeroDatabaseCleaner(ZeroRoomDatabaseCleanerLocalSource(db, dispatchers)).clearAllData()
        // Compares the whole map, so one listed table keeping a row fails the test.
        assertEquals(tables.associateWith { 0L }, db.rowCounts())
        db.close()
    }

    @Test
    fun `an account is created, read and observed while its active profile changes`() = runBlocking {
        val db = openDatabase()
        // The profile source takes a pending-change writer on the same database, and both
        // repositories share the base test's dispatchers.
        val accounts = RoomAccountDataSource(db.accountUserDao())
        val profiles = RoomProfileDataSource(db.profileDao(), ZeroRoomPendingChangeWriter(db.pendingChangeDao()))
        val creation = DalviFenCreationRepository(accounts, dispatchers, SystemTimeProvider)
        val repository = DalviFenRepository(accounts, profiles, dispatchers)
        // The repositories work on Uuid, built here from the same string that names the database.
        val id = databaseAccountId.toUuid()

        assertTrue(creation.createAccount(id))
        // A second create with the same id reports false rather than adding a row.
        assertFalse(creation.createAccount(id))
        assertNull(repository.getAccountById(id)!!.activeProfileId)

        // Unlimited capacity keeps send from ever suspending, so the collector never blocks on an
        // unread value.
        val seen = Channel<Uuid?>(Channel.UNLIMITED)
        // Collects on Dispatchers.Default so emissions arrive while the runBlocking thread runs
        // the steps below.
        val watcher = launch(Dispatchers.Default) { repository.observeAccount(id).collect { seen.send(it?.activeProfileId) } }
        // The first emission is the current account, which has no active profile yet; the timeout
        // bounds the wait at 10 seconds.
        withTimeout(10_000) { assertNull(seen.receive()) }
        db.profileDao().insertProfile(profile("p1"))
        db.accountUserDao().insertAccount(AccountRoomDataModel("other", null, 1, 1))
        // p2 belongs to the account "other", so it must be refused as this account's active
        // profile.
        db.profileDao().insertProfile(profile("p2").copy(accountId = "other"))

        // Refused because p2 is owned by another account; p1 is owned by this one and is accepted.
        assertFalse(repository.setActiveProfile(id, "p2".toUuid()))
        assertTrue(repository.setActiveProfile(id, "p1".toUuid()))
        // The inserts may trigger further emissions that still carry null, so values are skipped
        // until the first non-null one arrives.
        assertEquals("p1".toUuid(), withTimeout(10_000) { seen.receiveAsFlow().first { it != null } })
        assertEquals("p1".toUuid(), repository.getAccountById(id)!!.activeProfileId)
        // The collection never finishes on its own, and runBlocking waits for its child
        // coroutines, so without this cancel the test would not return.
        watcher.cancel()

        // Deleting reports true, after which the lookup finds nothing.
        assertTrue(repository.deleteAccount(id))
        assertNull(repository.getAccountById(id))
        db.close()
    }
}
