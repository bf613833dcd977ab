/*
 * Data access for the App, AppUserData and AppFieldValue tables, with rows keyed by profileId.
 * Writes go through INSERT ... ON CONFLICT upserts instead of separate insert and update paths.
 * App has three writers that differ only in their conflict handling: a full overwrite, an
 * overwrite that keeps createdAt, and a merge for session data. Joined App and AppUserData reads
 * return row lists, and the concrete helpers reduce those lists to one nullable projection in both
 * suspend and Flow form.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.Dao
import androidx.room3.Query
import com.dalvifen.core.data.db.room.datamodel.AppFieldValueRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppUserDataRoomDataModel
import com.dalvifen.core.data.db.room.model.AppWithUserDataRoomProjection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Dao
abstract class AppRoomDao {
  /**
   * When a row with the same (profileId, id) exists, every non-key column is replaced, including
   * createdAt. The stored creation time therefore becomes whatever the caller passes.
   */
  @Query(
    """
    INSERT INTO App(
      id,
      name,
      iconUrl,
      websiteUrl,
      profileId,
      lastAccessed,
      createdAt,
      updatedAt
    )
    VALUES (
      :id,
      :name,
      :iconUrl,
      :websiteUrl,
      :profileId,
      :lastAccessed,
      :createdAt,
      :updatedAt
    )
    ON CONFLICT(profileId, id) DO UPDATE SET
      name = excluded.name,
      iconUrl = excluded.iconUrl,
      websiteUrl = excluded.websiteUrl,
      lastAccessed = excluded.lastAccessed,
      createdAt = excluded.createdAt,
      updatedAt = excluded.updatedAt
    """,
  )
  abstract suspend fun insertApp(
    id: String,
    name: String,
    iconUrl: String?,
    websiteUrl: String,
    profileId: String,
    lastAccessed: Long,
    createdAt: Long,
    updatedAt: Long,
  )

  /**
   * Rows come back with the most recently accessed first.
   */
  @Query("SELECT * FROM App WHERE profileId = :profileId ORDER BY lastAccessed DESC")
  abstract suspend fun getAllAppsByProfile(profileId: String): List<AppRoomDataModel>

  /**
   * This reads across every profile, unlike the other App reads.
   */
  @Query("SELECT * FROM App")
  abstract suspend fun selectAllApps(): List<AppRoomDataModel>

  /**
   * Returns null when the profile has no app with this id.
   */
  @Query("SELECT * FROM App WHERE profileId = :profileId AND id = :id")
  abstract suspend fun getAppById(profileId: String, id: String): AppRoomDataModel?

  @Query(
    """
    UPDATE App
    SET lastAccessed = :lastAccessed, updatedAt = :updatedAt
    WHERE profileId = :profileId AND id = :id
    """,
  )
  /**
   * This touches only an existing row; if nothing matches (profileId, id), it changes nothing and
   * creates nothing.
   */
  abstract suspend fun updateLastAccessed(profileId: String, id: String, lastAccessed: Long, updatedAt: Long)

  @Query("DELETE FROM App WHERE profileId = :profileId AND id = :id")
  abstract suspend fun deleteApp(profileId: String, id: String)

  @Query("DELETE FROM App WHERE profileId = :profileId")
  abstract suspend fun deleteAllAppsByProfile(profileId: String)

  /**
   * This runs the same query as getAllAppsByProfile. As a Room Flow, it re-runs and emits again
   * whenever the App table changes.
   */
  @Query("SELECT * FROM App WHERE profileId = :profileId ORDER BY lastAccessed DESC")
  abstract fun observeAppsByProfile(profileId: String): Flow<List<AppRoomDataModel>>

  /**
   * This matches insertApp except that createdAt is left out of the conflict update. The createdAt
   * argument is used only when the row is new, so the first insert's value is kept.
   */
  @Query(
    """
    INSERT INTO App(
      id,
      name,
      iconUrl,
      websiteUrl,
      profileId,
      lastAccessed,
      createdAt,
      updatedAt
    )
    VALUES (
      :id,
      :name,
      :iconUrl,
      :websiteUrl,
      :profileId,
      :lastAccessed,
      :createdAt,
      :updatedAt
    )
    ON CONFLICT(profileId, id) DO UPDATE SET
      name = excluded.name,
      iconUrl = excluded.iconUrl,
      websiteUrl = excluded.websiteUrl,
      lastAccessed = excluded.lastAccessed,
      updatedAt = excluded.updatedAt
    """,
  )
  abstract suspend fun upsertApp(
    id: String,
    name: String,
    iconUrl: String?,
    websiteUrl: String,
    profileId: String,
    lastAccessed: Long,
    createdAt: Long,
    updatedAt: Long,
  )

  /**
   * This is a merge rather than an overwrite. name is always replaced. A null iconUrl or an empty
   * websiteUrl keeps the stored value. lastAccessed and updatedAt only move forward: with a stored
   * lastAccessed of 500, an incoming 300 leaves 500 and an incoming 700 stores 700. createdAt is
   * never changed on conflict.
   */
  @Query(
    """
    INSERT INTO App(
      id,
      name,
      iconUrl,
      websiteUrl,
      profileId,
      lastAccessed,
      createdAt,
      updatedAt
    )
    VALUES (
      :id,
      :name,
      :iconUrl,
      :websiteUrl,
      :profileId,
      :lastAccessed,
      :createdAt,
      :updatedAt
    )
    ON CONFLICT(profileId, id) DO UPDATE SET
      name = excluded.name,
      iconUrl = COALESCE(excluded.iconUrl, App.iconUrl),
      websiteUrl = CASE
        WHEN excluded.websiteUrl != '' THEN excluded.websiteUrl
        ELSE App.websiteUrl
      END,
      lastAccessed = CASE
        WHEN excluded.lastAccessed > App.lastAccessed THEN excluded.lastAccessed
        ELSE App.lastAccessed
      END,
      updatedAt = CASE
        WHEN excluded.updatedAt > App.updatedAt THEN excluded.updatedAt
        ELSE App.updatedAt
      END
    """,
  )
  abstract suspend fun upsertSessionApp(
    id: String,
    name: String,
    iconUrl: String?,
    websiteUrl: String, // empty sentinel = preserve existing websiteUrl
    profileId: String,
    lastAccessed: Long,
    createdAt: Long,
    updatedAt: Long,
  )

  /**
   * The LEFT JOIN pairs each app in the profile with its active sessions (isActive = 1), and
   * s.appId IS NULL keeps only the apps with none. An app whose sessions are all inactive is
   * deleted as well.
   */
  @Query(
    """
    DELETE FROM App
    WHERE (profileId, id) IN (
      SELECT a.profileId, a.id FROM App a
      LEFT JOIN Session s ON a.profileId = s.profileId AND a.id = s.appId AND s.isActive = 1
      WHERE a.profileId = :profileId AND s.appId IS NULL
    )
    """,
  )
  abstract suspend fun deleteOrphanedApps(profileId: String)

  /**
   * This empties App for every profile.
   */
  @Query("DELETE FROM App")
  abstract suspend fun deleteAllApps()

  /**
   * There is one user-data row per (profileId, appId). On conflict every other column is replaced,
   * including id and createdAt, so the row takes the new id.
   */
  @Query(
    """
    INSERT INTO AppUserData(
      id,
      profileId,
      appId,
      userId,
      firstName,
      lastName,
      emailAddress,
      phoneNumber,
      gender,
      createdAt,
      updatedAt
    )
    VALUES (
      :id,
      :profileId,
      :appId,
      :userId,
      :firstName,
      :lastName,
      :emailAddress,
      :phoneNumber,
      :gender,
      :createdAt,
      :updatedAt
    )
    ON CONFLICT(profileId, appId) DO UPDATE SET
      id = excluded.id,
      userId = excluded.userId,
      firstName = excluded.firstName,
      lastName = excluded.lastName,
      emailAddress = excluded.emailAddress,
      phoneNumber = excluded.phoneNumber,
      gender = excluded.gender,
      createdAt = excluded.createdAt,
      updatedAt = excluded.updatedAt
    """,
  )
  abstract suspend fun upsertAppUserData(
    id: String,
    profileId: String,
    appId: String,
    userId: String,
    firstName: String?,
    lastName: String?,
    emailAddress: String?,
    phoneNumber: String?,
    gender: String?,
    createdAt: Long,
    updatedAt: Long,
  )

  /**
   * This returns a list, although the upsert's conflict target on (profileId, appId) allows at
   * most one row per app.
   */
  @Query("SELECT * FROM AppUserData WHERE profileId = :profileId AND appId = :appId")
  abstract suspend fun getAppUserDataByAppId(profileId: String, appId: String): List<AppUserDataRoomDataModel>

  @Query("SELECT * FROM AppUserData")
  abstract suspend fun selectAllAppUserData(): List<AppUserDataRoomDataModel>

  /**
   * The LEFT JOIN still returns the App row when no user data exists, with every userData_ column
   * null. The userData_ aliases keep the joined id, createdAt and updatedAt apart from the App
   * columns of the same names.
   */
  @Query(
    """
    SELECT
      App.id AS id,
      App.name AS name,
      App.iconUrl AS iconUrl,
      App.websiteUrl AS websiteUrl,
      App.profileId AS profileId,
      App.lastAccessed AS lastAccessed,
      App.createdAt AS createdAt,
      App.updatedAt AS updatedAt,
      AppUserData.id AS userData_id,
      AppUserData.userId AS userData_userId,
      AppUserData.firstName AS userData_firstName,
      AppUserData.lastName AS userData_lastName,
      AppUserData.emailAddress AS userData_emailAddress,
      AppUserData.phoneNumber AS userData_phoneNumber,
      AppUserData.gender AS userData_gender,
      AppUserData.createdAt AS userData_createdAt,
      AppUserData.updatedAt AS userData_updatedAt
    FROM App
    LEFT JOIN AppUserData
      ON App.profileId = AppUserData.profileId
      AND App.id = AppUserData.appId
    WHERE App.profileId = :profileId AND App.id = :appId
    """,
  )
  /**
   * The list is empty when the profile has no app with this id.
   */
  abstract suspend fun getAppWithUserDataRows(
    profileId: String,
    appId: String,
  ): List<AppWithUserDataRoomProjection>

  /**
   * This runs the joined query once and passes its rows to asSingleQueryResultOrNull, which gives
   * the nullable single result.
   */
  suspend fun getAppWithUserData(profileId: String, appId: String): AppWithUserDataRoomProjection? =
    getAppWithUserDataRows(profileId, appId).asSingleQueryResultOrNull()

  @Query(
    """
    SELECT
      App.id AS id,
      App.name AS name,
      App.iconUrl AS iconUrl,
      App.websiteUrl AS websiteUrl,
      App.profileId AS profileId,
      App.lastAccessed AS lastAccessed,
      App.createdAt AS createdAt,
      App.updatedAt AS updatedAt,
      AppUserData.id AS userData_id,
      AppUserData.userId AS userData_userId,
      AppUserData.firstName AS userData_firstName,
      AppUserData.lastName AS userData_lastName,
      AppUserData.emailAddress AS userData_emailAddress,
      AppUserData.phoneNumber AS userData_phoneNumber,
      AppUserData.gender AS userData_gender,
      AppUserData.createdAt AS userData_createdAt,
      AppUserData.updatedAt AS userData_updatedAt
    FROM App
    LEFT JOIN AppUserData
      ON App.profileId = AppUserData.profileId
      AND App.id = AppUserData.appId
    WHERE App.profileId = :profileId AND App.id = :appId
    """,
  )
  /**
   * This uses the same SQL as getAppWithUserDataRows as an observable query, so it emits again
   * when App or AppUserData changes.
   */
  abstract fun observeAppWithUserDataRows(
    profileId: String,
    appId: String,
  ): Flow<List<AppWithUserDataRoomProjection>>

  /**
   * Each emitted row list is reduced with asSingleQueryResultOrNull, so collectors receive one
   * nullable projection per change instead of a list.
   */
  fun observeAppWithUserData(profileId: String, appId: String): Flow<AppWithUserDataRoomProjection?> =
    observeAppWithUserDataRows(profileId, appId).map { it.asSingleQueryResultOrNull() }

  @Query("DELETE FROM AppUserData WHERE profileId = :profileId AND appId = :appId")
  abstract suspend fun deleteAppUserData(profileId: String, appId: String)

  @Query("DELETE FROM AppUserData")
  abstract suspend fun deleteAllAppUserData()

  /**
   * Field values are keyed by (profileId, appId, name). A repeated name replaces the title, type,
   * value and isCustom of the existing field rather than adding a second row.
   */
  @Query(
    """
    INSERT INTO AppFieldValue(profileId, appId, name, title, type, fieldValue, isCustom)
    VALUES (:profileId, :appId, :name, :title, :type, :fieldValue, :isCustom)
    ON CONFLICT(profileId, appId, name) DO UPDATE SET
      title = excluded.title,
      type = excluded.type,
      fieldValue = excluded.fieldValue,
      isCustom = excluded.isCustom
    """,
  )
  /**
   * isCustom is bound as a Long, matching SQLite's integer storage.
   */
  abstract suspend fun upsertFieldValue(
    profileId: String,
    appId: String,
    name: String,
    title: String,
    type: String,
    fieldValue: String,
    isCustom: Long,
  )

  /**
   * The query has no ORDER BY, so the order of fields in each emission is not defined by this
   * query.
   */
  @Query("SELECT * FROM AppFieldValue WHERE profileId = :profileId AND appId = :appId")
  abstract fun observeFieldValues(profileId: String, appId: String): Flow<List<AppFieldValueRoomDataModel>>

  /**
   * This removes every field of one app in one profile.
   */
  @Query("DELETE FROM AppFieldValue WHERE profileId = :profileId AND appId = :appId")
  abstract suspend fun deleteFieldValues(profileId: String, appId: String)

  /**
   * This reads field values across all profiles.
   */
  @Query("SELECT * FROM AppFieldValue")
  abstract suspend fun selectAllFieldValues(): List<AppFieldValueRoomDataModel>

  /**
   * This empties AppFieldValue for every profile.
   */
  @Query("DELETE FROM AppFieldValue")
  abstract suspend fun deleteAllFieldValues()
}
