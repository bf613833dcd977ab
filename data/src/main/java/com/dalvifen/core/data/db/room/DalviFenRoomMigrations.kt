/*
 * Defines the steps that move the app's Room database from schema version 1 to 5, each as a
 * Migration object keyed by its start and end version, all collected in one list. Every migrate
 * body runs its SQL statements in order through the private execSql helper, one statement per
 * call. Version 2 adds a queue of pending changes with failure records and a sync metadata table.
 * Version 3 rebuilds the app, user-data, field-value and session tables so they are keyed by
 * profile, and version 4 moves default, active and primary flags into one-per-owner selection
 * tables. Version 5 adds a session column, relying on the table the version 3 step renamed into
 * place.
 */
package com.dalvifen.core.data.db.room

import androidx.room3.migration.Migration
import androidx.sqlite.SQLiteConnection

/**
 * Room chains these by their from and to versions, so a version 1 database runs all four steps in
 * turn, and a later database runs only the steps above its own version.
 */
internal val dalviFenRoomMigrations = listOf(
    object : Migration(
        1,
        2,
    ) {
        // Creates the change-queue tables. Every statement uses IF NOT EXISTS, so a table or index
        // that is already present is left as is rather than failing the step.
        override suspend fun migrate(connection: SQLiteConnection) {
            // Each queued change has a text id. entity_id is nullable, so a change can be recorded
            // without a target row id. retry_count defaults to 0, so an insert that omits it
            // starts the change at zero attempts.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `pending_change` (
                  `id` TEXT NOT NULL,
                  `entity` TEXT NOT NULL,
                  `operation` TEXT NOT NULL,
                  `entity_id` TEXT,
                  `created_at` INTEGER NOT NULL,
                  `retry_count` INTEGER NOT NULL DEFAULT 0,
                  PRIMARY KEY(`id`)
                )
                """,
            )
            // Serves lookups by entity alone; the index after it serves lookups by entity and
            // operation together.
            connection.execSql(
                "CREATE INDEX IF NOT EXISTS `pending_change_entity_idx` ON `pending_change` (`entity`)",
            )
            connection.execSql(
                """
                CREATE INDEX IF NOT EXISTS `pending_change_entity_operation_idx`
                ON `pending_change` (`entity`, `operation`)
                """,
            )
            // There is at most one failure row per pending change, since pending_change_id is both
            // the primary key and the foreign key. ON DELETE CASCADE removes the failure row
            // whenever its pending change is deleted, as long as foreign keys are enforced on the
            // connection.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `pending_change_failure` (
                  `pending_change_id` TEXT NOT NULL,
                  `error_type` TEXT NOT NULL,
                  `retry_count` INTEGER NOT NULL DEFAULT 0,
                  `last_attempt_at` INTEGER NOT NULL,
                  `first_failed_at` INTEGER NOT NULL,
                  PRIMARY KEY(`pending_change_id`),
                  FOREIGN KEY(`pending_change_id`) REFERENCES `pending_change`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """,
            )
            // id defaults to 1 and last_sync_timestamp to 0, so a row inserted with no values gets
            // id 1 and timestamp 0. This step creates the table but inserts no row, so the table
            // stays empty until something writes one.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `sync_metadata` (
                  `id` INTEGER NOT NULL DEFAULT 1,
                  `last_sync_timestamp` INTEGER NOT NULL DEFAULT 0,
                  PRIMARY KEY(`id`)
                )
                """,
            )
        }
    },
    object : Migration(
        2,
        3,
    ) {
        // Uses the SQLite rebuild pattern: create each table under a _new name, copy rows in, drop
        // the old tables, rename the new ones, then create the indexes again. The profileId of
        // every child row is taken from its App row through an inner join, so a child row whose
        // appId matches no App row is not copied.
        override suspend fun migrate(connection: SQLiteConnection) {
            // Rebuilds the app-related tables so they are keyed by profile as well as app id.
            connection.execSql("PRAGMA foreign_keys=OFF")

            // The primary key becomes the pair (profileId, id), so the same app id may appear once
            // in each profile. The foreign key deletes a profile's apps when that profile row is
            // deleted.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `App_new` (
                  `id` TEXT NOT NULL,
                  `name` TEXT NOT NULL,
                  `iconUrl` TEXT,
                  `websiteUrl` TEXT NOT NULL,
                  `profileId` TEXT NOT NULL,
                  `lastAccessed` INTEGER NOT NULL,
                  `createdAt` INTEGER NOT NULL,
                  `updatedAt` INTEGER NOT NULL,
                  PRIMARY KEY(`profileId`, `id`),
                  FOREIGN KEY(`profileId`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """,
            )
            // Copies every App row column for column; the values stay the same and only the key
            // definition changes.
            connection.execSql(
                """
                INSERT INTO `App_new`(
                  `id`,
                  `name`,
                  `iconUrl`,
                  `websiteUrl`,
                  `profileId`,
                  `lastAccessed`,
                  `createdAt`,
                  `updatedAt`
                )
                SELECT
                  `id`,
                  `name`,
                  `iconUrl`,
                  `websiteUrl`,
                  `profileId`,
                  `lastAccessed`,
                  `createdAt`,
                  `updatedAt`
                FROM `App`
                """,
            )

            // Keyed by (profileId, appId), so each app in a profile keeps at most one user-data
            // row. The composite foreign key points at App_new, and a second foreign key removes
            // the row when its user is deleted.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `AppUserData_new` (
                  `id` TEXT NOT NULL,
                  `profileId` TEXT NOT NULL,
                  `appId` TEXT NOT NULL,
                  `userId` TEXT NOT NULL,
                  `firstName` TEXT,
                  `lastName` TEXT,
                  `emailAddress` TEXT,
                  `phoneNumber` TEXT,
                  `gender` TEXT,
                  `createdAt` INTEGER NOT NULL,
                  `updatedAt` INTEGER NOT NULL,
                  PRIMARY KEY(`profileId`, `appId`),
                  FOREIGN KEY(`profileId`, `appId`) REFERENCES `App_new`(`profileId`, `id`) ON UPDATE NO ACTION ON DELETE CASCADE,
                  FOREIGN KEY(`userId`) REFERENCES `user`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """,
            )
            // The new key allows only one row per (profileId, appId), so the old rows are ranked
            // within each pair and only rank 1 is kept. The latest updatedAt wins, then the latest
            // createdAt, then the greater id. Example: two rows for app A in profile P, with
            // updatedAt 100 and 200, get ranks 2 and 1, so only the 200 row is copied. profileId
            // comes from the joined App row, not from AppUserData, and rows with no matching App
            // are dropped by the inner join.
            connection.execSql(
                """
                INSERT INTO `AppUserData_new`(
                  `id`,
                  `profileId`,
                  `appId`,
                  `userId`,
                  `firstName`,
                  `lastName`,
                  `emailAddress`,
                  `phoneNumber`,
                  `gender`,
                  `createdAt`,
                  `updatedAt`
                )
                SELECT
                  source.`id`,
                  source.`profileId`,
                  source.`appId`,
                  source.`userId`,
                  source.`firstName`,
                  source.`lastName`,
                  source.`emailAddress`,
                  source.`phoneNumber`,
                  source.`gender`,
                  source.`createdAt`,
                  source.`updatedAt`
                FROM (
                  SELECT
                    aud.`id` AS `id`,
                    app.`profileId` AS `profileId`,
                    aud.`appId` AS `appId`,
                    aud.`userId` AS `userId`,
                    aud.`firstName` AS `firstName`,
                    aud.`lastName` AS `lastName`,
                    aud.`emailAddress` AS `emailAddress`,
                    aud.`phoneNumber` AS `phoneNumber`,
                    aud.`gender` AS `gender`,
                    aud.`createdAt` AS `createdAt`,
                    aud.`updatedAt` AS `updatedAt`,
                    ROW_NUMBER() OVER (
                      PARTITION BY app.`profileId`, aud.`appId`
                      ORDER BY aud.`updatedAt` DESC, aud.`createdAt` DESC, aud.`id` DESC
                    ) AS `ownershipRank`
                  FROM `AppUserData` aud
                  INNER JOIN `App` app ON app.`id` = aud.`appId`
                ) AS source
                WHERE source.`ownershipRank` = 1
                """,
            )

            // Field values are keyed by (profileId, appId, name), so a field name is unique within
            // one app of one profile. isCustom defaults to 0.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `AppFieldValue_new` (
                  `profileId` TEXT NOT NULL,
                  `appId` TEXT NOT NULL,
                  `name` TEXT NOT NULL,
                  `title` TEXT NOT NULL,
                  `type` TEXT NOT NULL,
                  `fieldValue` TEXT NOT NULL,
                  `isCustom` INTEGER NOT NULL DEFAULT 0,
                  PRIMARY KEY(`profileId`, `appId`, `name`),
                  FOREIGN KEY(`profileId`, `appId`) REFERENCES `App_new`(`profileId`, `id`) ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """,
            )
            // Copies each field value together with the profileId of its App row. A value whose
            // appId has no App row is not copied and is lost when the old table is dropped.
            connection.execSql(
                """
                INSERT INTO `AppFieldValue_new`(
                  `profileId`,
                  `appId`,
                  `name`,
                  `title`,
                  `type`,
                  `fieldValue`,
                  `isCustom`
                )
                SELECT
                  app.`profileId`,
                  afv.`appId`,
                  afv.`name`,
                  afv.`title`,
                  afv.`type`,
                  afv.`fieldValue`,
                  afv.`isCustom`
                FROM `AppFieldValue` afv
                INNER JOIN `App` app ON app.`id` = afv.`appId`
                """,
            )

            // Sessions keep their own id as the primary key but now carry profileId. The composite
            // foreign key ties each session to one app of one profile, and isActive defaults to 1.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `Session_new` (
                  `id` TEXT NOT NULL,
                  `appId` TEXT NOT NULL,
                  `profileId` TEXT NOT NULL,
                  `appName` TEXT NOT NULL,
                  `appDomainName` TEXT NOT NULL,
                  `appProfileImage` TEXT,
                  `deviceId` TEXT,
                  `ipAddress` TEXT NOT NULL,
                  `countryCode` TEXT NOT NULL,
                  `browser` TEXT NOT NULL,
                  `os` TEXT NOT NULL,
                  `lastActive` INTEGER NOT NULL,
                  `isActive` INTEGER NOT NULL DEFAULT 1,
                  PRIMARY KEY(`id`),
                  FOREIGN KEY(`profileId`, `appId`) REFERENCES `App_new`(`profileId`, `id`) ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """,
            )
            // Uses the same join as the other child tables: profileId is filled from the matching
            // App row. Sessions for unknown app ids are not copied, so they disappear when Session
            // is dropped below.
            connection.execSql(
                """
                INSERT INTO `Session_new`(
                  `id`,
                  `appId`,
                  `profileId`,
                  `appName`,
                  `appDomainName`,
                  `appProfileImage`,
                  `deviceId`,
                  `ipAddress`,
                  `countryCode`,
                  `browser`,
                  `os`,
                  `lastActive`,
                  `isActive`
                )
                SELECT
                  s.`id`,
                  s.`appId`,
                  app.`profileId`,
                  s.`appName`,
                  s.`appDomainName`,
                  s.`appProfileImage`,
                  s.`deviceId`,
                  s.`ipAddress`,
                  s.`countryCode`,
                  s.`browser`,
                  s.`os`,
                  s.`lastActive`,
                  s.`isActive`
                FROM `Session` s
                INNER JOIN `App` app ON app.`id` = s.`appId`
                """,
            )

            // The old tables are dropped only after every copy has run, and the dependent tables
            // go before App, the table their rows were joined against. Dropping a table also drops
            // its indexes, so the indexes are created again below.
            connection.execSql("DROP TABLE `Session`")
            connection.execSql("DROP TABLE `AppFieldValue`")
            connection.execSql("DROP TABLE `AppUserData`")
            connection.execSql("DROP TABLE `App`")

            // The rebuilt tables take over the original names. The 4 to 5 step alters Session by
            // this name.
            connection.execSql("ALTER TABLE `App_new` RENAME TO `App`")
            connection.execSql("ALTER TABLE `AppUserData_new` RENAME TO `AppUserData`")
            connection.execSql("ALTER TABLE `AppFieldValue_new` RENAME TO `AppFieldValue`")
            connection.execSql("ALTER TABLE `Session_new` RENAME TO `Session`")

            // Indexes are created only after the renames, so their definitions name the final
            // tables App, AppUserData and Session.
            connection.execSql("CREATE INDEX IF NOT EXISTS `app_profile_id_idx` ON `App` (`profileId`)")
            connection.execSql("CREATE INDEX IF NOT EXISTS `app_last_accessed_idx` ON `App` (`lastAccessed`)")
            connection.execSql(
                "CREATE INDEX IF NOT EXISTS `app_user_data_profile_app_idx` ON `AppUserData` (`profileId`, `appId`)",
            )
            // Serves the userId foreign key and lookups of a user's app data.
            connection.execSql(
                "CREATE INDEX IF NOT EXISTS `app_user_data_user_id_idx` ON `AppUserData` (`userId`)",
            )
            connection.execSql(
                "CREATE INDEX IF NOT EXISTS `session_profile_app_id_idx` ON `Session` (`profileId`, `appId`)",
            )
            connection.execSql(
                "CREATE INDEX IF NOT EXISTS `session_profile_active_idx` ON `Session` (`profileId`, `isActive`)",
            )
            connection.execSql("CREATE INDEX IF NOT EXISTS `session_device_id_idx` ON `Session` (`deviceId`)")
            connection.execSql("CREATE INDEX IF NOT EXISTS `session_is_active_idx` ON `Session` (`isActive`)")

            // Foreign-key enforcement is switched back on only after all four tables have their
            // final names and contents. foreign_key_check is then run over the whole database.
            connection.execSql("PRAGMA foreign_keys=ON")
            connection.execSql("PRAGMA foreign_key_check")
        }
    },
    object : Migration(
        3,
        4,
    ) {
        // Moves single-choice flags into selection tables whose primary key allows one choice per
        // owner: the default profile, the active profile, and the primary email, phone number and
        // card. It fills these tables from the old flags, then rewrites the flags so they agree
        // with the selections.
        override suspend fun migrate(connection: SQLiteConnection) {
            // SQLite requires the columns named by a foreign key to form a primary key or to be
            // covered by a unique index. These four unique indexes on (id, owner id) let the
            // selection tables below reference a row together with its owner.
            connection.execSql(
                """
                CREATE UNIQUE INDEX IF NOT EXISTS `idx_profile_id_account_id_unique`
                ON `profile` (`id`, `account_id`)
                """,
            )
            connection.execSql(
                """
                CREATE UNIQUE INDEX IF NOT EXISTS `idx_email_id_profile_id_unique`
                ON `email` (`id`, `profile_id`)
                """,
            )
            connection.execSql(
                """
                CREATE UNIQUE INDEX IF NOT EXISTS `idx_phone_number_id_profile_id_unique`
                ON `phone_number` (`id`, `profile_id`)
                """,
            )
            connection.execSql(
                """
                CREATE UNIQUE INDEX IF NOT EXISTS `idx_card_id_profile_id_unique`
                ON `card` (`id`, `profile_id`)
                """,
            )

            // Holds one row per account, because account_id is the primary key. The composite
            // foreign key to profile(id, account_id) accepts only a profile that belongs to the
            // same account. Deleting either the account or that profile deletes the selection.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `account_default_profile_selection` (
                  `account_id` TEXT NOT NULL,
                  `profile_id` TEXT NOT NULL,
                  PRIMARY KEY(`account_id`),
                  FOREIGN KEY(`account_id`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE,
                  FOREIGN KEY(`profile_id`, `account_id`) REFERENCES `profile`(`id`, `account_id`) ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """,
            )
            connection.execSql(
                """
                CREATE INDEX IF NOT EXISTS `idx_account_default_profile_selection_profile_id`
                ON `account_default_profile_selection` (`profile_id`)
                """,
            )
            connection.execSql(
                """
                CREATE INDEX IF NOT EXISTS `idx_account_default_profile_selection_profile_account`
                ON `account_default_profile_selection` (`profile_id`, `account_id`)
                """,
            )

            // Has the same shape as the default selection table, but holds each account's active
            // profile.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `account_active_profile_selection` (
                  `account_id` TEXT NOT NULL,
                  `profile_id` TEXT NOT NULL,
                  PRIMARY KEY(`account_id`),
                  FOREIGN KEY(`account_id`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE,
                  FOREIGN KEY(`profile_id`, `account_id`) REFERENCES `profile`(`id`, `account_id`) ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """,
            )
            connection.execSql(
                """
                CREATE INDEX IF NOT EXISTS `idx_account_active_profile_selection_profile_id`
                ON `account_active_profile_selection` (`profile_id`)
                """,
            )
            connection.execSql(
                """
                CREATE INDEX IF NOT EXISTS `idx_account_active_profile_selection_profile_account`
                ON `account_active_profile_selection` (`profile_id`, `account_id`)
                """,
            )

            // Holds one primary email per profile. The pair (email_id, profile_id) must match an
            // email owned by that profile, and deleting either the profile or the email removes
            // the selection.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `profile_primary_email_selection` (
                  `profile_id` TEXT NOT NULL,
                  `email_id` TEXT NOT NULL,
                  PRIMARY KEY(`profile_id`),
                  FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE,
                  FOREIGN KEY(`email_id`, `profile_id`) REFERENCES `email`(`id`, `profile_id`) ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """,
            )
            connection.execSql(
                """
                CREATE INDEX IF NOT EXISTS `idx_profile_primary_email_selection_email_profile`
                ON `profile_primary_email_selection` (`email_id`, `profile_id`)
                """,
            )

            // Follows the same one-per-profile shape as the email selection, for phone numbers.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `profile_primary_phone_number_selection` (
                  `profile_id` TEXT NOT NULL,
                  `phone_number_id` TEXT NOT NULL,
                  PRIMARY KEY(`profile_id`),
                  FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE,
                  FOREIGN KEY(`phone_number_id`, `profile_id`) REFERENCES `phone_number`(`id`, `profile_id`) ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """,
            )
            connection.execSql(
                """
                CREATE INDEX IF NOT EXISTS `idx_profile_primary_phone_selection_phone_profile`
                ON `profile_primary_phone_number_selection` (`phone_number_id`, `profile_id`)
                """,
            )

            // Follows the same one-per-profile shape as the email selection, for cards.
            connection.execSql(
                """
                CREATE TABLE IF NOT EXISTS `profile_primary_card_selection` (
                  `profile_id` TEXT NOT NULL,
                  `card_id` TEXT NOT NULL,
                  PRIMARY KEY(`profile_id`),
                  FOREIGN KEY(`profile_id`) REFERENCES `profile`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE,
                  FOREIGN KEY(`card_id`, `profile_id`) REFERENCES `card`(`id`, `profile_id`) ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """,
            )
            connection.execSql(
                """
                CREATE INDEX IF NOT EXISTS `idx_profile_primary_card_selection_card_profile`
                ON `profile_primary_card_selection` (`card_id`, `profile_id`)
                """,
            )

            // Backfills default profiles. Among an account's profiles flagged is_default = 1, the
            // one with the latest updated_at wins, then the latest created_at, then the greatest
            // id. Example: profiles X (updated_at 50) and Y (updated_at 80), both flagged, give Y
            // rank 1, so Y becomes the default. An account with no flagged profile gets no row.
            connection.execSql(
                """
                INSERT INTO `account_default_profile_selection`(`account_id`, `profile_id`)
                SELECT `account_id`, `id`
                FROM (
                  SELECT
                    p.`account_id` AS `account_id`,
                    p.`id` AS `id`,
                    ROW_NUMBER() OVER (
                      PARTITION BY p.`account_id`
                      ORDER BY p.`updated_at` DESC, p.`created_at` DESC, p.`id` DESC
                    ) AS `rank`
                  FROM `profile` p
                  WHERE p.`is_default` = 1
                ) ranked
                WHERE ranked.`rank` = 1
                """,
            )

            // Copies the active profile only where account.active_profile_id is set and names a
            // profile whose account_id is that same account, so every inserted row satisfies the
            // composite foreign key. Any other pointer produces no row.
            connection.execSql(
                """
                INSERT INTO `account_active_profile_selection`(`account_id`, `profile_id`)
                SELECT a.`id`, a.`active_profile_id`
                FROM `account` a
                INNER JOIN `profile` p ON p.`id` = a.`active_profile_id` AND p.`account_id` = a.`id`
                WHERE a.`active_profile_id` IS NOT NULL
                """,
            )

            // Ranks emails flagged is_primary = 1 within each profile the same way as the default
            // profile backfill: newest updated_at, then created_at, then id.
            connection.execSql(
                """
                INSERT INTO `profile_primary_email_selection`(`profile_id`, `email_id`)
                SELECT `profile_id`, `id`
                FROM (
                  SELECT
                    e.`profile_id` AS `profile_id`,
                    e.`id` AS `id`,
                    ROW_NUMBER() OVER (
                      PARTITION BY e.`profile_id`
                      ORDER BY e.`updated_at` DESC, e.`created_at` DESC, e.`id` DESC
                    ) AS `rank`
                  FROM `email` e
                  WHERE e.`is_primary` = 1
                ) ranked
                WHERE ranked.`rank` = 1
                """,
            )

            // Uses the same ranking as the email backfill, over phone numbers flagged as primary.
            connection.execSql(
                """
                INSERT INTO `profile_primary_phone_number_selection`(`profile_id`, `phone_number_id`)
                SELECT `profile_id`, `id`
                FROM (
                  SELECT
                    p.`profile_id` AS `profile_id`,
                    p.`id` AS `id`,
                    ROW_NUMBER() OVER (
                      PARTITION BY p.`profile_id`
                      ORDER BY p.`updated_at` DESC, p.`created_at` DESC, p.`id` DESC
                    ) AS `rank`
                  FROM `phone_number` p
                  WHERE p.`is_primary` = 1
                ) ranked
                WHERE ranked.`rank` = 1
                """,
            )

            // Uses the same ranking as the email backfill, over cards flagged as primary.
            connection.execSql(
                """
                INSERT INTO `profile_primary_card_selection`(`profile_id`, `card_id`)
                SELECT `profile_id`, `id`
                FROM (
                  SELECT
                    c.`profile_id` AS `profile_id`,
                    c.`id` AS `id`,
                    ROW_NUMBER() OVER (
                      PARTITION BY c.`profile_id`
                      ORDER BY c.`updated_at` DESC, c.`created_at` DESC, c.`id` DESC
                    ) AS `rank`
                  FROM `card` c
                  WHERE c.`is_primary` = 1
                ) ranked
                WHERE ranked.`rank` = 1
                """,
            )

            // Rewrites is_default so it agrees with the selection table: the chosen profile gets 1
            // and every other profile gets 0. For an account with no selection, the subquery
            // yields NULL and the comparison is not true, so the ELSE branch sets all of that
            // account's profiles to 0. Example: if X and Y were both flagged and Y was chosen, X
            // drops to 0.
            connection.execSql(
                """
                UPDATE `profile`
                SET `is_default` = CASE
                  WHEN `id` = (
                    SELECT `profile_id`
                    FROM `account_default_profile_selection` s
                    WHERE s.`account_id` = `profile`.`account_id`
                  ) THEN 1
                  ELSE 0
                END
                """,
            )

            // Applies the same reconciliation to email is_primary within each profile; the emails
            // of a profile with no selection all become 0.
            connection.execSql(
                """
                UPDATE `email`
                SET `is_primary` = CASE
                  WHEN `id` = (
                    SELECT `email_id`
                    FROM `profile_primary_email_selection` s
                    WHERE s.`profile_id` = `email`.`profile_id`
                  ) THEN 1
                  ELSE 0
                END
                """,
            )

            // Applies the same reconciliation to phone numbers within each profile.
            connection.execSql(
                """
                UPDATE `phone_number`
                SET `is_primary` = CASE
                  WHEN `id` = (
                    SELECT `phone_number_id`
                    FROM `profile_primary_phone_number_selection` s
                    WHERE s.`profile_id` = `phone_number`.`profile_id`
                  ) THEN 1
                  ELSE 0
                END
                """,
            )

            // Applies the same reconciliation to cards within each profile.
            connection.execSql(
                """
                UPDATE `card`
                SET `is_primary` = CASE
                  WHEN `id` = (
                    SELECT `card_id`
                    FROM `profile_primary_card_selection` s
                    WHERE s.`profile_id` = `card`.`profile_id`
                  ) THEN 1
                  ELSE 0
                END
                """,
            )

            // Updates every account row: active_profile_id becomes the selected profile, or NULL
            // when the account has no selection row. This clears any pointer that the active
            // backfill did not copy.
            connection.execSql(
                """
                UPDATE `account`
                SET `active_profile_id` = (
                  SELECT `profile_id`
                  FROM `account_active_profile_selection` s
                  WHERE s.`account_id` = `account`.`id`
                )
                """,
            )
        }
    },
    object : Migration(
        4,
        5,
    ) {
        // Adds a nullable deviceName column. SQLite gives existing sessions NULL in it, so no
        // table rebuild is needed.
        override suspend fun migrate(connection: SQLiteConnection) {
            connection.execSql("ALTER TABLE `Session` ADD COLUMN `deviceName` TEXT")
        }
    },
)

/**
 * Runs one SQL statement. trimIndent strips the shared indentation and the surrounding blank lines
 * of the raw strings, and step executes the prepared statement once. use closes the statement even
 * when step throws, and the exception then propagates out of migrate. Each call carries a single
 * statement, which is why the migrations issue their statements one call at a time.
 */
private fun SQLiteConnection.execSql(sql: String) {
    prepare(sql.trimIndent()).use { statement ->
        statement.step()
    }
}
