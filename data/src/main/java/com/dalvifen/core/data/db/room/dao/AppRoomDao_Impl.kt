/*
 * Reads and writes three SQLite tables, App, AppUserData and AppFieldValue, through Room, and maps
 * each result row into a data model. The suspend methods all run their statement through
 * performSuspending on the shared RoomDatabase. The three observe* methods wrap the same kind of
 * query in createFlow, so it runs again whenever one of the listed tables changes. Every call
 * prepares one statement on the supplied connection, binds its 1-based parameters, steps through
 * the rows and closes the statement in a finally block. The writes are ON CONFLICT upserts, which
 * need unique keys over (profileId, id) for App, (profileId, appId) for AppUserData and
 * (profileId, appId, name) for AppFieldValue.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.AppFieldValueRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.AppUserDataRoomDataModel
import com.dalvifen.core.data.db.room.model.AppWithUserDataRoomProjection

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Implements the abstract AppRoomDao by writing each query and write by hand against
 * SQLiteStatement; the suppressed warnings cover the underscore-prefixed naming used throughout.
 */
@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "LocalVariableName",
    "RedundantVisibilityModifier",
)
public class AppRoomDao_Impl(
    __db: RoomDatabase,
) : AppRoomDao() {
  /**
   * Shared database handle; every method passes it to performSuspending or createFlow, which
   * supply the connection that each statement is prepared on.
   */
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * Returns every app of one profile, most recently accessed first; an unknown profileId yields an
   * empty list, not null. The flags after __db make the call read-only (true) and run it outside a
   * transaction (false).
   */
  public override suspend fun getAllAppsByProfile(profileId: String):
      List<AppRoomDataModel> {
    // The ORDER BY has only one key, so apps with equal lastAccessed values come back in no
    // defined relative order.
    val _sql: String = "SELECT * FROM App WHERE profileId = ? ORDER BY lastAccessed DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind indexes are 1-based and follow the order of the ? marks in the SQL; here there is
        // only the profileId.
        _stmt.bindText(1, profileId)
        // Column indexes are looked up by name once, before the loop, so SELECT * may return the
        // columns in any order; a column missing from the table makes getColumnIndexOrThrow throw
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "iconUrl")
        val _columnIndexOfWebsiteUrl: Int = getColumnIndexOrThrow(_stmt, "websiteUrl")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfLastAccessed: Int = getColumnIndexOrThrow(_stmt, "lastAccessed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<AppRoomDataModel> = mutableListOf()
        // Each step() advances one row and returns false after the last, so a profile with no apps
        // leaves the list empty.
        while (_stmt.step()) {
          // iconUrl is the only App column read behind an isNull check; a NULL iconUrl becomes a
          // model with iconUrl = null, while the other columns are read directly as text or long.
          val _tmpIconUrl: String? =
              if (_stmt.isNull(_columnIndexOfIconUrl)) null else _stmt.getText(_columnIndexOfIconUrl)
          // Arguments go to the constructor by position in this order, so reordering the model's
          // parameters would silently swap same-typed values such as createdAt and updatedAt.
          _result.add(AppRoomDataModel(
              _stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _tmpIconUrl,
              _stmt.getText(_columnIndexOfWebsiteUrl),
              _stmt.getText(_columnIndexOfProfileId),
              _stmt.getLong(_columnIndexOfLastAccessed),
              _stmt.getLong(_columnIndexOfCreatedAt),
              _stmt.getLong(_columnIndexOfUpdatedAt)))
        }
        // The list is the value of the lambda, which performSuspending hands back to the caller
        // once the statement has been closed.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when binding, a missing column
        // or a step throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every App row across all profiles; with no WHERE and no ORDER BY, the rows come back
   * in whatever order SQLite yields.
   */
  public override suspend fun selectAllApps(): List<AppRoomDataModel> {
    val _sql: String = "SELECT * FROM App"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "iconUrl")
        val _columnIndexOfWebsiteUrl: Int = getColumnIndexOrThrow(_stmt, "websiteUrl")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfLastAccessed: Int = getColumnIndexOrThrow(_stmt, "lastAccessed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<AppRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpIconUrl: String? =
              if (_stmt.isNull(_columnIndexOfIconUrl)) null else _stmt.getText(_columnIndexOfIconUrl)
          _result.add(AppRoomDataModel(
              _stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _tmpIconUrl,
              _stmt.getText(_columnIndexOfWebsiteUrl),
              _stmt.getText(_columnIndexOfProfileId),
              _stmt.getLong(_columnIndexOfLastAccessed),
              _stmt.getLong(_columnIndexOfCreatedAt),
              _stmt.getLong(_columnIndexOfUpdatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one app by its (profileId, id) pair and returns null when no row matches.
   */
  public override suspend fun getAppById(profileId: String, id: String): AppRoomDataModel? {
    val _sql: String = "SELECT * FROM App WHERE profileId = ? AND id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "iconUrl")
        val _columnIndexOfWebsiteUrl: Int = getColumnIndexOrThrow(_stmt, "websiteUrl")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfLastAccessed: Int = getColumnIndexOrThrow(_stmt, "lastAccessed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // step() is called only once, so at most the first matching row is read; the unique
        // (profileId, id) key that the App upserts rely on means no second row can match.
        val _result: AppRoomDataModel?
        if (_stmt.step()) {
          val _tmpIconUrl: String? =
              if (_stmt.isNull(_columnIndexOfIconUrl)) null else _stmt.getText(_columnIndexOfIconUrl)
          _result = AppRoomDataModel(
              _stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _tmpIconUrl,
              _stmt.getText(_columnIndexOfWebsiteUrl),
              _stmt.getText(_columnIndexOfProfileId),
              _stmt.getLong(_columnIndexOfLastAccessed),
              _stmt.getLong(_columnIndexOfCreatedAt),
              _stmt.getLong(_columnIndexOfUpdatedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the profile's apps, newest access first, and emits a fresh list whenever the App table
   * is written. The flow does no work until it is collected, and the query block runs again on
   * each change. The false argument keeps the query outside a transaction.
   */
  public override fun observeAppsByProfile(profileId: String): Flow<List<AppRoomDataModel>> {
    val _sql: String = "SELECT * FROM App WHERE profileId = ? ORDER BY lastAccessed DESC"
    return createFlow(__db, false, arrayOf("App")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "iconUrl")
        val _columnIndexOfWebsiteUrl: Int = getColumnIndexOrThrow(_stmt, "websiteUrl")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfLastAccessed: Int = getColumnIndexOrThrow(_stmt, "lastAccessed")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<AppRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpIconUrl: String? =
              if (_stmt.isNull(_columnIndexOfIconUrl)) null else _stmt.getText(_columnIndexOfIconUrl)
          _result.add(AppRoomDataModel(
              _stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _tmpIconUrl,
              _stmt.getText(_columnIndexOfWebsiteUrl),
              _stmt.getText(_columnIndexOfProfileId),
              _stmt.getLong(_columnIndexOfLastAccessed),
              _stmt.getLong(_columnIndexOfCreatedAt),
              _stmt.getLong(_columnIndexOfUpdatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the user-data rows for one app in one profile. Because upsertAppUserData keys on
   * (profileId, appId), the list holds at most one entry, and it is empty when nothing has been
   * stored.
   */
  public override suspend fun getAppUserDataByAppId(profileId: String, appId: String):
      List<AppUserDataRoomDataModel> {
    val _sql: String = "SELECT * FROM AppUserData WHERE profileId = ? AND appId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, appId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "emailAddress")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<AppUserDataRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          // id, profileId, appId and userId are read as text without a null check, while each of
          // the five personal fields maps a NULL column to null.
          _result.add(AppUserDataRoomDataModel(
              _stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfProfileId),
              _stmt.getText(_columnIndexOfAppId),
              _stmt.getText(_columnIndexOfUserId),
              if (_stmt.isNull(_columnIndexOfFirstName)) null else _stmt.getText(_columnIndexOfFirstName),
              if (_stmt.isNull(_columnIndexOfLastName)) null else _stmt.getText(_columnIndexOfLastName),
              if (_stmt.isNull(_columnIndexOfEmailAddress)) null else _stmt.getText(_columnIndexOfEmailAddress),
              if (_stmt.isNull(_columnIndexOfPhoneNumber)) null else _stmt.getText(_columnIndexOfPhoneNumber),
              if (_stmt.isNull(_columnIndexOfGender)) null else _stmt.getText(_columnIndexOfGender),
              _stmt.getLong(_columnIndexOfCreatedAt),
              _stmt.getLong(_columnIndexOfUpdatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every AppUserData row of every profile, unordered, with the same column mapping as
   * getAppUserDataByAppId.
   */
  public override suspend fun selectAllAppUserData(): List<AppUserDataRoomDataModel> {
    val _sql: String = "SELECT * FROM AppUserData"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "emailAddress")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<AppUserDataRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          _result.add(AppUserDataRoomDataModel(
              _stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfProfileId),
              _stmt.getText(_columnIndexOfAppId),
              _stmt.getText(_columnIndexOfUserId),
              if (_stmt.isNull(_columnIndexOfFirstName)) null else _stmt.getText(_columnIndexOfFirstName),
              if (_stmt.isNull(_columnIndexOfLastName)) null else _stmt.getText(_columnIndexOfLastName),
              if (_stmt.isNull(_columnIndexOfEmailAddress)) null else _stmt.getText(_columnIndexOfEmailAddress),
              if (_stmt.isNull(_columnIndexOfPhoneNumber)) null else _stmt.getText(_columnIndexOfPhoneNumber),
              if (_stmt.isNull(_columnIndexOfGender)) null else _stmt.getText(_columnIndexOfGender),
              _stmt.getLong(_columnIndexOfCreatedAt),
              _stmt.getLong(_columnIndexOfUpdatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Joins one app with its user data in a single query. The LEFT JOIN keeps the app row even when
   * no AppUserData matches, so the list is empty only when the app itself does not exist.
   * AppUserData's profileId and appId are not selected, because the join condition makes them
   * equal to the App columns.
   */
  public override suspend fun getAppWithUserDataRows(profileId: String, appId: String):
      List<AppWithUserDataRoomProjection> {
    val _sql: String = """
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
    WHERE App.profileId = ? AND App.id = ?
    """
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, appId)
        // Columns are read by position, not by name: indexes 0 to 7 are the App columns and 8 to
        // 16 are the userData_* aliases, in the exact order of the SELECT list, so adding or
        // reordering a selected column shifts every later index. Example: an app with no stored
        // user data gives one row in which indexes 8 to 16 are NULL, so its projection has nine
        // null user-data fields.
        val _result: MutableList<AppWithUserDataRoomProjection> = mutableListOf()
        while (_stmt.step()) {
          // userData_* columns are null when the app has no user data (LEFT JOIN)
          _result.add(AppWithUserDataRoomProjection(
              _stmt.getText(0),
              _stmt.getText(1),
              if (_stmt.isNull(2)) null else _stmt.getText(2),
              _stmt.getText(3),
              _stmt.getText(4),
              _stmt.getLong(5),
              _stmt.getLong(6),
              _stmt.getLong(7),
              if (_stmt.isNull(8)) null else _stmt.getText(8),
              if (_stmt.isNull(9)) null else _stmt.getText(9),
              if (_stmt.isNull(10)) null else _stmt.getText(10),
              if (_stmt.isNull(11)) null else _stmt.getText(11),
              if (_stmt.isNull(12)) null else _stmt.getText(12),
              if (_stmt.isNull(13)) null else _stmt.getText(13),
              if (_stmt.isNull(14)) null else _stmt.getText(14),
              if (_stmt.isNull(15)) null else _stmt.getLong(15),
              if (_stmt.isNull(16)) null else _stmt.getLong(16)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same join as getAppWithUserDataRows, but as a Flow that lists both App and
   * AppUserData, so a write to either table runs the query again. Leaving AppUserData out of the
   * array would let the flow miss user-data upserts.
   */
  public override fun observeAppWithUserDataRows(profileId: String, appId: String):
      Flow<List<AppWithUserDataRoomProjection>> {
    val _sql: String = """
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
    WHERE App.profileId = ? AND App.id = ?
    """
    return createFlow(__db, false, arrayOf("App", "AppUserData")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, appId)
        val _result: MutableList<AppWithUserDataRoomProjection> = mutableListOf()
        while (_stmt.step()) {
          // userData_* columns are null when the app has no user data (LEFT JOIN)
          _result.add(AppWithUserDataRoomProjection(
              _stmt.getText(0),
              _stmt.getText(1),
              if (_stmt.isNull(2)) null else _stmt.getText(2),
              _stmt.getText(3),
              _stmt.getText(4),
              _stmt.getLong(5),
              _stmt.getLong(6),
              _stmt.getLong(7),
              if (_stmt.isNull(8)) null else _stmt.getText(8),
              if (_stmt.isNull(9)) null else _stmt.getText(9),
              if (_stmt.isNull(10)) null else _stmt.getText(10),
              if (_stmt.isNull(11)) null else _stmt.getText(11),
              if (_stmt.isNull(12)) null else _stmt.getText(12),
              if (_stmt.isNull(13)) null else _stmt.getText(13),
              if (_stmt.isNull(14)) null else _stmt.getText(14),
              if (_stmt.isNull(15)) null else _stmt.getLong(15),
              if (_stmt.isNull(16)) null else _stmt.getLong(16)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every field value stored for one app and queries again whenever AppFieldValue changes;
   * writes to App or AppUserData do not trigger it. With no ORDER BY, the field order is whatever
   * SQLite returns.
   */
  public override fun observeFieldValues(profileId: String, appId: String):
      Flow<List<AppFieldValueRoomDataModel>> {
    val _sql: String = "SELECT * FROM AppFieldValue WHERE profileId = ? AND appId = ?"
    return createFlow(__db, false, arrayOf("AppFieldValue")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, appId)
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfFieldValue: Int = getColumnIndexOrThrow(_stmt, "fieldValue")
        // isCustom is kept as an integer column and handed to the model as a Long with no
        // conversion, the same way upsertFieldValue binds it.
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
        val _result: MutableList<AppFieldValueRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          _result.add(AppFieldValueRoomDataModel(
              _stmt.getText(_columnIndexOfProfileId),
              _stmt.getText(_columnIndexOfAppId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfTitle),
              _stmt.getText(_columnIndexOfType),
              _stmt.getText(_columnIndexOfFieldValue),
              _stmt.getLong(_columnIndexOfIsCustom)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every AppFieldValue row of every profile, unordered, mapped as in observeFieldValues
   * but read once, without observing.
   */
  public override suspend fun selectAllFieldValues(): List<AppFieldValueRoomDataModel> {
    val _sql: String = "SELECT * FROM AppFieldValue"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfFieldValue: Int = getColumnIndexOrThrow(_stmt, "fieldValue")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
        val _result: MutableList<AppFieldValueRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          _result.add(AppFieldValueRoomDataModel(
              _stmt.getText(_columnIndexOfProfileId),
              _stmt.getText(_columnIndexOfAppId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfTitle),
              _stmt.getText(_columnIndexOfType),
              _stmt.getText(_columnIndexOfFieldValue),
              _stmt.getLong(_columnIndexOfIsCustom)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts an app or, when (profileId, id) already exists, overwrites every non-key column with
   * the new values, createdAt included; this is where it differs from upsertApp. The flags mark it
   * as a write (false) that runs inside a transaction (true).
   */
  public override suspend fun insertApp(
    id: String,
    name: String,
    iconUrl: String?,
    websiteUrl: String,
    profileId: String,
    lastAccessed: Long,
    createdAt: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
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
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?
    )
    ON CONFLICT(profileId, id) DO UPDATE SET
      name = excluded.name,
      iconUrl = excluded.iconUrl,
      websiteUrl = excluded.websiteUrl,
      lastAccessed = excluded.lastAccessed,
      createdAt = excluded.createdAt,
      updatedAt = excluded.updatedAt
    """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.bindText(2, name)
        // bindText takes a non-null String, so a missing icon must go through bindNull, which
        // leaves parameter 3 NULL in the stored row.
        if (iconUrl == null) {
          _stmt.bindNull(3)
        } else {
          _stmt.bindText(3, iconUrl)
        }
        _stmt.bindText(4, websiteUrl)
        _stmt.bindText(5, profileId)
        _stmt.bindLong(6, lastAccessed)
        _stmt.bindLong(7, createdAt)
        _stmt.bindLong(8, updatedAt)
        // A single step runs the INSERT; it returns no rows, so the step result carries no data.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets lastAccessed and updatedAt on one existing app; when no row matches, nothing changes and
   * no error is raised. The two timestamps are bound first (1, 2) and the WHERE keys after them
   * (3, 4), matching their order in the SQL.
   */
  public override suspend fun updateLastAccessed(
    profileId: String,
    id: String,
    lastAccessed: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
    UPDATE App
    SET lastAccessed = ?, updatedAt = ?
    WHERE profileId = ? AND id = ?
    """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, lastAccessed)
        _stmt.bindLong(2, updatedAt)
        _stmt.bindText(3, profileId)
        _stmt.bindText(4, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes one app row by (profileId, id); the statement names only App, and a pair that does not
   * exist deletes nothing and raises no error.
   */
  public override suspend fun deleteApp(profileId: String, id: String) {
    val _sql: String = "DELETE FROM App WHERE profileId = ? AND id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every app of one profile in a single statement; other profiles' rows are not touched.
   */
  public override suspend fun deleteAllAppsByProfile(profileId: String) {
    val _sql: String = "DELETE FROM App WHERE profileId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like insertApp, except that createdAt is left out of the SET list, so an existing row
   * keeps its original creation time and parameter 7 only takes effect on a fresh insert. Example:
   * a row created at 100 and then upserted with createdAt 500 and updatedAt 600 ends with
   * createdAt 100 and updatedAt 600.
   */
  public override suspend fun upsertApp(
    id: String,
    name: String,
    iconUrl: String?,
    websiteUrl: String,
    profileId: String,
    lastAccessed: Long,
    createdAt: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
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
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?
    )
    ON CONFLICT(profileId, id) DO UPDATE SET
      name = excluded.name,
      iconUrl = excluded.iconUrl,
      websiteUrl = excluded.websiteUrl,
      lastAccessed = excluded.lastAccessed,
      updatedAt = excluded.updatedAt
    """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.bindText(2, name)
        if (iconUrl == null) {
          _stmt.bindNull(3)
        } else {
          _stmt.bindText(3, iconUrl)
        }
        _stmt.bindText(4, websiteUrl)
        _stmt.bindText(5, profileId)
        _stmt.bindLong(6, lastAccessed)
        _stmt.bindLong(7, createdAt)
        _stmt.bindLong(8, updatedAt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Merges an app into an existing row without letting missing or older data replace what is
   * stored. name is always replaced, a null iconUrl keeps the stored icon, and an empty websiteUrl
   * keeps the stored URL. lastAccessed and updatedAt only move forward, and createdAt is kept on
   * conflict, as in upsertApp.
   */
  public override suspend fun upsertSessionApp(
    id: String,
    name: String,
    iconUrl: String?,
    websiteUrl: String,
    profileId: String,
    lastAccessed: Long,
    createdAt: Long,
    updatedAt: Long,
  ) {
    // In the CASE branches, App.* is the stored row and excluded.* is the row being inserted.
    // Example: stored iconUrl 'a', websiteUrl 'w' and lastAccessed 50, upserted with iconUrl null,
    // websiteUrl '' and lastAccessed 40, stays at 'a', 'w' and 50; the same upsert with
    // lastAccessed 70 would set 70.
    val _sql: String = """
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
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?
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
    """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.bindText(2, name)
        if (iconUrl == null) {
          _stmt.bindNull(3)
        } else {
          _stmt.bindText(3, iconUrl)
        }
        _stmt.bindText(4, websiteUrl)
        _stmt.bindText(5, profileId)
        _stmt.bindLong(6, lastAccessed)
        _stmt.bindLong(7, createdAt)
        _stmt.bindLong(8, updatedAt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes each app of the profile that has no Session row with the same profileId and appId and
   * isActive = 1. The isActive test sits in the ON clause, so an app whose sessions are all
   * inactive still gets s.appId IS NULL and is removed. Moving the test into WHERE would
   * contradict the IS NULL check, and then nothing would be deleted. Example: app X with one
   * inactive session is deleted, while app Y with one or more active sessions is kept.
   */
  public override suspend fun deleteOrphanedApps(profileId: String) {
    val _sql: String = """
    DELETE FROM App
    WHERE (profileId, id) IN (
      SELECT a.profileId, a.id FROM App a
      LEFT JOIN Session s ON a.profileId = s.profileId AND a.id = s.appId AND s.isActive = 1
      WHERE a.profileId = ? AND s.appId IS NULL
    )
    """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the App table for every profile in one statement; AppUserData and AppFieldValue have
   * their own delete-all methods below.
   */
  public override suspend fun deleteAllApps() {
    val _sql: String = "DELETE FROM App"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores the single user-data row for an app. The conflict key is (profileId, appId), not id, so
   * a second call for the same app replaces the stored id and every other column instead of adding
   * a row. Example: storing id 'u1' and then id 'u2' for the same app leaves one row, whose id is
   * 'u2'.
   */
  public override suspend fun upsertAppUserData(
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
  ) {
    val _sql: String = """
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
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?,
      ?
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
    """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.bindText(2, profileId)
        _stmt.bindText(3, appId)
        _stmt.bindText(4, userId)
        // Each of the five optional personal fields is bound as NULL when absent, and the SET list
        // copies it too, so an upsert with firstName = null clears a stored first name instead of
        // keeping it.
        if (firstName == null) {
          _stmt.bindNull(5)
        } else {
          _stmt.bindText(5, firstName)
        }
        if (lastName == null) {
          _stmt.bindNull(6)
        } else {
          _stmt.bindText(6, lastName)
        }
        if (emailAddress == null) {
          _stmt.bindNull(7)
        } else {
          _stmt.bindText(7, emailAddress)
        }
        if (phoneNumber == null) {
          _stmt.bindNull(8)
        } else {
          _stmt.bindText(8, phoneNumber)
        }
        if (gender == null) {
          _stmt.bindNull(9)
        } else {
          _stmt.bindText(9, gender)
        }
        _stmt.bindLong(10, createdAt)
        _stmt.bindLong(11, updatedAt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the user data of one app in one profile; by the (profileId, appId) key this is at most
   * one row.
   */
  public override suspend fun deleteAppUserData(profileId: String, appId: String) {
    val _sql: String = "DELETE FROM AppUserData WHERE profileId = ? AND appId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, appId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears AppUserData for every profile in one statement.
   */
  public override suspend fun deleteAllAppUserData() {
    val _sql: String = "DELETE FROM AppUserData"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores one named field per app, keyed by (profileId, appId, name). Writing the same name again
   * replaces title, type, fieldValue and isCustom, while a new name adds a row. Every parameter is
   * bound as non-null.
   */
  public override suspend fun upsertFieldValue(
    profileId: String,
    appId: String,
    name: String,
    title: String,
    type: String,
    fieldValue: String,
    isCustom: Long,
  ) {
    val _sql: String = """
    INSERT INTO AppFieldValue(profileId, appId, name, title, type, fieldValue, isCustom)
    VALUES (?, ?, ?, ?, ?, ?, ?)
    ON CONFLICT(profileId, appId, name) DO UPDATE SET
      title = excluded.title,
      type = excluded.type,
      fieldValue = excluded.fieldValue,
      isCustom = excluded.isCustom
    """
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, appId)
        _stmt.bindText(3, name)
        _stmt.bindText(4, title)
        _stmt.bindText(5, type)
        _stmt.bindText(6, fieldValue)
        _stmt.bindLong(7, isCustom)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every field of one app, whatever its name, leaving the fields of other apps and
   * profiles in place.
   */
  public override suspend fun deleteFieldValues(profileId: String, appId: String) {
    val _sql: String = "DELETE FROM AppFieldValue WHERE profileId = ? AND appId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, appId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears AppFieldValue for every profile in one statement.
   */
  public override suspend fun deleteAllFieldValues() {
    val _sql: String = "DELETE FROM AppFieldValue"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports no type converters, because every column here is bound and read directly as text or
     * a long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
