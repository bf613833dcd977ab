/*
 * Implements SessionRoomDao on a RoomDatabase by turning each query into a prepared SQLite
 * statement. Arguments are bound to the statement by position, the result rows are stepped
 * through, and each row is mapped to a SessionRoomDataModel. One-shot reads and writes go through
 * performSuspending, with flags that pick read-only or write-in-transaction access. The two
 * observe methods use createFlow, which watches the Session table and re-runs the query whenever
 * that table changes. terminateSessionAndGetOrphanedAppId runs the superclass body inside one
 * transaction. The only shared state is the database handle, and every statement is closed in a
 * finally block whether the work succeeds or throws.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dalvifen.core.data.db.room.datamodel.SessionRoomDataModel
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * These lint suppressions cover the underscore-prefixed local names used throughout and the
 * argument-index variables, which some single-argument methods assign but never advance.
 */
@Suppress(" convert_to_string_template", "unchecked_cast", "unused", "RemoveRedundantQualifierName", "LocalVariableName")
public class SessionRoomDao_Impl(
  __db: RoomDatabase,
) : SessionRoomDao() {
  /**
   * The database behind every query, write, flow and transaction in this class; it is assigned
   * once in init and never replaced.
   */
  private val __db: RoomDatabase

  init {
    // The constructor parameter has the same name as the field and shadows it, so the this
    // qualifier is needed to write the field rather than reassign the parameter.
    this.__db = __db
  }

  /**
   * Runs the superclass implementation inside a suspending transaction. Any database calls that
   * body makes therefore commit or roll back together, and a throw inside it ends the transaction
   * without committing. The returned app id, or null, is passed through unchanged.
   */
  public override suspend fun terminateSessionAndGetOrphanedAppId(profileId: String, id: String): String? = performInTransactionSuspending(__db, {
    super@SessionRoomDao_Impl.terminateSessionAndGetOrphanedAppId(profileId, id)
  })

  public override suspend fun getAllActiveSessions(profileId: String): List<SessionRoomDataModel> {
    // Matching isActive against 1 relies on the 1/0 encoding that insertSession writes for the
    // Boolean, so rows written as 0 by insertSession or terminateSession are left out.
    val _sql: String = "SELECT * FROM Session WHERE profileId = ? AND isActive = 1 ORDER BY lastActive DESC"
    // By the Room helper's parameter order, the true/false flags mark this as a read-only call
    // that is not wrapped in a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite placeholders are numbered from 1, so profileId fills the only question mark in
        // the WHERE clause.
        _stmt.bindText(_argIndex, profileId)
        // Column positions are looked up by name once, before any row is stepped, so the column
        // order produced by SELECT * does not matter. If a column is missing, the call throws here
        // and no row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfAppDomainName: Int = getColumnIndexOrThrow(_stmt, "appDomainName")
        val _columnIndexOfAppProfileImage: Int = getColumnIndexOrThrow(_stmt, "appProfileImage")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfIpAddress: Int = getColumnIndexOrThrow(_stmt, "ipAddress")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "countryCode")
        val _columnIndexOfBrowser: Int = getColumnIndexOrThrow(_stmt, "browser")
        val _columnIndexOfOs: Int = getColumnIndexOrThrow(_stmt, "os")
        val _columnIndexOfLastActive: Int = getColumnIndexOrThrow(_stmt, "lastActive")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        // Collects the mapped rows in query order. If step returns false straight away, this list
        // comes back empty and no exception is raised.
        val _result: MutableList<SessionRoomDataModel> = mutableListOf()
        // Each successful step moves to the next row, and the loop ends when step reports no more
        // rows.
        while (_stmt.step()) {
          val _item: SessionRoomDataModel
          val _tmpId: String
          // Columns read with getText and no null check are the ones the model declares as
          // non-null String.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAppId: String
          _tmpAppId = _stmt.getText(_columnIndexOfAppId)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpAppDomainName: String
          _tmpAppDomainName = _stmt.getText(_columnIndexOfAppDomainName)
          // For the three nullable columns, isNull is checked first so that an SQL NULL becomes a
          // Kotlin null instead of being read as text.
          val _tmpAppProfileImage: String?
          if (_stmt.isNull(_columnIndexOfAppProfileImage)) {
            _tmpAppProfileImage = null
          } else {
            _tmpAppProfileImage = _stmt.getText(_columnIndexOfAppProfileImage)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpIpAddress: String
          _tmpIpAddress = _stmt.getText(_columnIndexOfIpAddress)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpBrowser: String
          _tmpBrowser = _stmt.getText(_columnIndexOfBrowser)
          val _tmpOs: String
          _tmpOs = _stmt.getText(_columnIndexOfOs)
          val _tmpLastActive: Long
          // lastActive is stored as an integer and read back as a Long with no conversion, so its
          // unit is whatever insertSession was given.
          _tmpLastActive = _stmt.getLong(_columnIndexOfLastActive)
          val _tmpIsActive: Boolean
          // Any non-zero stored value maps to true; for example, a row written by insertSession
          // with isActive true holds 1 and reads back as true, and 0 reads back as false.
          _tmpIsActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0
          // The constructor arguments are positional. Several neighbouring ones are String, so
          // reordering the model's parameters would compile and silently put values into the wrong
          // fields. All six row-mapping copies in this class must change together.
          _item = SessionRoomDataModel(_tmpId,_tmpAppId,_tmpProfileId,_tmpAppName,_tmpAppDomainName,_tmpAppProfileImage,_tmpDeviceId,_tmpDeviceName,_tmpIpAddress,_tmpCountryCode,_tmpBrowser,_tmpOs,_tmpLastActive,_tmpIsActive)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the native statement even when a column lookup, a read or
        // the model constructor throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every stored session for every profile, including terminated ones. There is no ORDER
   * BY, so callers must not depend on the order of the rows.
   */
  public override suspend fun selectAllSessions(): List<SessionRoomDataModel> {
    val _sql: String = "SELECT * FROM Session"
    // This is the same read-only, non-transactional access as the other one-shot queries.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There are no arguments to bind, so column lookup starts right after the statement is
        // prepared.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfAppDomainName: Int = getColumnIndexOrThrow(_stmt, "appDomainName")
        val _columnIndexOfAppProfileImage: Int = getColumnIndexOrThrow(_stmt, "appProfileImage")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfIpAddress: Int = getColumnIndexOrThrow(_stmt, "ipAddress")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "countryCode")
        val _columnIndexOfBrowser: Int = getColumnIndexOrThrow(_stmt, "browser")
        val _columnIndexOfOs: Int = getColumnIndexOrThrow(_stmt, "os")
        val _columnIndexOfLastActive: Int = getColumnIndexOrThrow(_stmt, "lastActive")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<SessionRoomDataModel> = mutableListOf()
        // This uses the same row mapping as getAllActiveSessions, including the 1/0 reading of
        // isActive.
        while (_stmt.step()) {
          val _item: SessionRoomDataModel
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAppId: String
          _tmpAppId = _stmt.getText(_columnIndexOfAppId)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpAppDomainName: String
          _tmpAppDomainName = _stmt.getText(_columnIndexOfAppDomainName)
          val _tmpAppProfileImage: String?
          if (_stmt.isNull(_columnIndexOfAppProfileImage)) {
            _tmpAppProfileImage = null
          } else {
            _tmpAppProfileImage = _stmt.getText(_columnIndexOfAppProfileImage)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpIpAddress: String
          _tmpIpAddress = _stmt.getText(_columnIndexOfIpAddress)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpBrowser: String
          _tmpBrowser = _stmt.getText(_columnIndexOfBrowser)
          val _tmpOs: String
          _tmpOs = _stmt.getText(_columnIndexOfOs)
          val _tmpLastActive: Long
          _tmpLastActive = _stmt.getLong(_columnIndexOfLastActive)
          val _tmpIsActive: Boolean
          _tmpIsActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0
          _item = SessionRoomDataModel(_tmpId,_tmpAppId,_tmpProfileId,_tmpAppName,_tmpAppDomainName,_tmpAppProfileImage,_tmpDeviceId,_tmpDeviceName,_tmpIpAddress,_tmpCountryCode,_tmpBrowser,_tmpOs,_tmpLastActive,_tmpIsActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the active sessions that match both profileId and appId, with the newest lastActive
   * first. If no row matches, the list is empty.
   */
  public override suspend fun getSessionsByApp(profileId: String, appId: String): List<SessionRoomDataModel> {
    // The newlines and leading spaces are only whitespace inside the SQL, and SQLite ignores them.
    val _sql: String = "\n" +
            "    SELECT * FROM Session\n" +
            "    WHERE profileId = ? AND appId = ? AND isActive = 1\n" +
            "    ORDER BY lastActive DESC\n" +
            "    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        // appId fills the second placeholder, so the bind order must follow the order of the
        // question marks in the WHERE clause.
        _argIndex = 2
        _stmt.bindText(_argIndex, appId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfAppDomainName: Int = getColumnIndexOrThrow(_stmt, "appDomainName")
        val _columnIndexOfAppProfileImage: Int = getColumnIndexOrThrow(_stmt, "appProfileImage")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfIpAddress: Int = getColumnIndexOrThrow(_stmt, "ipAddress")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "countryCode")
        val _columnIndexOfBrowser: Int = getColumnIndexOrThrow(_stmt, "browser")
        val _columnIndexOfOs: Int = getColumnIndexOrThrow(_stmt, "os")
        val _columnIndexOfLastActive: Int = getColumnIndexOrThrow(_stmt, "lastActive")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<SessionRoomDataModel> = mutableListOf()
        // Each matching row is mapped the same way as in the other list queries.
        while (_stmt.step()) {
          val _item: SessionRoomDataModel
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAppId: String
          _tmpAppId = _stmt.getText(_columnIndexOfAppId)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpAppDomainName: String
          _tmpAppDomainName = _stmt.getText(_columnIndexOfAppDomainName)
          val _tmpAppProfileImage: String?
          if (_stmt.isNull(_columnIndexOfAppProfileImage)) {
            _tmpAppProfileImage = null
          } else {
            _tmpAppProfileImage = _stmt.getText(_columnIndexOfAppProfileImage)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpIpAddress: String
          _tmpIpAddress = _stmt.getText(_columnIndexOfIpAddress)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpBrowser: String
          _tmpBrowser = _stmt.getText(_columnIndexOfBrowser)
          val _tmpOs: String
          _tmpOs = _stmt.getText(_columnIndexOfOs)
          val _tmpLastActive: Long
          _tmpLastActive = _stmt.getLong(_columnIndexOfLastActive)
          val _tmpIsActive: Boolean
          _tmpIsActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0
          _item = SessionRoomDataModel(_tmpId,_tmpAppId,_tmpProfileId,_tmpAppName,_tmpAppDomainName,_tmpAppProfileImage,_tmpDeviceId,_tmpDeviceName,_tmpIpAddress,_tmpCountryCode,_tmpBrowser,_tmpOs,_tmpLastActive,_tmpIsActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one session by id, but only within the given profile. An id that exists under a
   * different profile gives null, just like an id that does not exist.
   */
  public override suspend fun getSessionById(profileId: String, id: String): SessionRoomDataModel? {
    val _sql: String = "SELECT * FROM Session WHERE profileId = ? AND id = ?"
    // This is a read-only call; a missing row is reported as null rather than as an exception.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfAppDomainName: Int = getColumnIndexOrThrow(_stmt, "appDomainName")
        val _columnIndexOfAppProfileImage: Int = getColumnIndexOrThrow(_stmt, "appProfileImage")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfIpAddress: Int = getColumnIndexOrThrow(_stmt, "ipAddress")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "countryCode")
        val _columnIndexOfBrowser: Int = getColumnIndexOrThrow(_stmt, "browser")
        val _columnIndexOfOs: Int = getColumnIndexOrThrow(_stmt, "os")
        val _columnIndexOfLastActive: Int = getColumnIndexOrThrow(_stmt, "lastActive")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: SessionRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAppId: String
          _tmpAppId = _stmt.getText(_columnIndexOfAppId)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpAppDomainName: String
          _tmpAppDomainName = _stmt.getText(_columnIndexOfAppDomainName)
          val _tmpAppProfileImage: String?
          if (_stmt.isNull(_columnIndexOfAppProfileImage)) {
            _tmpAppProfileImage = null
          } else {
            _tmpAppProfileImage = _stmt.getText(_columnIndexOfAppProfileImage)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpIpAddress: String
          _tmpIpAddress = _stmt.getText(_columnIndexOfIpAddress)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpBrowser: String
          _tmpBrowser = _stmt.getText(_columnIndexOfBrowser)
          val _tmpOs: String
          _tmpOs = _stmt.getText(_columnIndexOfOs)
          val _tmpLastActive: Long
          _tmpLastActive = _stmt.getLong(_columnIndexOfLastActive)
          val _tmpIsActive: Boolean
          _tmpIsActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0
          _result = SessionRoomDataModel(_tmpId,_tmpAppId,_tmpProfileId,_tmpAppName,_tmpAppDomainName,_tmpAppProfileImage,_tmpDeviceId,_tmpDeviceName,_tmpIpAddress,_tmpCountryCode,_tmpBrowser,_tmpOs,_tmpLastActive,_tmpIsActive)
        } else {
          // If no row matches, step returns false and the result is null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow of the same rows as getAllActiveSessions. The query runs when the flow is
   * collected, not when this method is called, which is why the method is not suspend.
   */
  public override fun observeActiveSessions(profileId: String): Flow<List<SessionRoomDataModel>> {
    val _sql: String = "SELECT * FROM Session WHERE profileId = ? AND isActive = 1 ORDER BY lastActive DESC"
    // The table list names only Session, so writes to Session re-run the query and emit a new
    // list, while writes to other tables do not. The false flag keeps each re-run outside a
    // transaction.
    return createFlow(__db, false, arrayOf("Session")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // profileId is captured by the lambda and bound again on every re-run of the flow.
        _stmt.bindText(_argIndex, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfAppDomainName: Int = getColumnIndexOrThrow(_stmt, "appDomainName")
        val _columnIndexOfAppProfileImage: Int = getColumnIndexOrThrow(_stmt, "appProfileImage")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfIpAddress: Int = getColumnIndexOrThrow(_stmt, "ipAddress")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "countryCode")
        val _columnIndexOfBrowser: Int = getColumnIndexOrThrow(_stmt, "browser")
        val _columnIndexOfOs: Int = getColumnIndexOrThrow(_stmt, "os")
        val _columnIndexOfLastActive: Int = getColumnIndexOrThrow(_stmt, "lastActive")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        // A new list is built on each run, so each emission holds a full snapshot rather than a
        // change set.
        val _result: MutableList<SessionRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: SessionRoomDataModel
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAppId: String
          _tmpAppId = _stmt.getText(_columnIndexOfAppId)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpAppDomainName: String
          _tmpAppDomainName = _stmt.getText(_columnIndexOfAppDomainName)
          val _tmpAppProfileImage: String?
          if (_stmt.isNull(_columnIndexOfAppProfileImage)) {
            _tmpAppProfileImage = null
          } else {
            _tmpAppProfileImage = _stmt.getText(_columnIndexOfAppProfileImage)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpIpAddress: String
          _tmpIpAddress = _stmt.getText(_columnIndexOfIpAddress)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpBrowser: String
          _tmpBrowser = _stmt.getText(_columnIndexOfBrowser)
          val _tmpOs: String
          _tmpOs = _stmt.getText(_columnIndexOfOs)
          val _tmpLastActive: Long
          _tmpLastActive = _stmt.getLong(_columnIndexOfLastActive)
          val _tmpIsActive: Boolean
          _tmpIsActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0
          _item = SessionRoomDataModel(_tmpId,_tmpAppId,_tmpProfileId,_tmpAppName,_tmpAppDomainName,_tmpAppProfileImage,_tmpDeviceId,_tmpDeviceName,_tmpIpAddress,_tmpCountryCode,_tmpBrowser,_tmpOs,_tmpLastActive,_tmpIsActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow of the active sessions for one profile and app, newest first. It re-emits on
   * every change to Session, including changes that belong to other apps or profiles.
   */
  public override fun observeSessionsByApp(profileId: String, appId: String): Flow<List<SessionRoomDataModel>> {
    val _sql: String = "\n" +
            "    SELECT * FROM Session\n" +
            "    WHERE profileId = ? AND appId = ? AND isActive = 1\n" +
            "    ORDER BY lastActive DESC\n" +
            "    "
    // This watches the same single table as observeActiveSessions; the App table is not observed.
    return createFlow(__db, false, arrayOf("Session")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        // Both captured arguments are bound again in placeholder order each time the flow re-runs
        // the query.
        _stmt.bindText(_argIndex, appId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfAppDomainName: Int = getColumnIndexOrThrow(_stmt, "appDomainName")
        val _columnIndexOfAppProfileImage: Int = getColumnIndexOrThrow(_stmt, "appProfileImage")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfIpAddress: Int = getColumnIndexOrThrow(_stmt, "ipAddress")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "countryCode")
        val _columnIndexOfBrowser: Int = getColumnIndexOrThrow(_stmt, "browser")
        val _columnIndexOfOs: Int = getColumnIndexOrThrow(_stmt, "os")
        val _columnIndexOfLastActive: Int = getColumnIndexOrThrow(_stmt, "lastActive")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<SessionRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _item: SessionRoomDataModel
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAppId: String
          _tmpAppId = _stmt.getText(_columnIndexOfAppId)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpAppDomainName: String
          _tmpAppDomainName = _stmt.getText(_columnIndexOfAppDomainName)
          val _tmpAppProfileImage: String?
          if (_stmt.isNull(_columnIndexOfAppProfileImage)) {
            _tmpAppProfileImage = null
          } else {
            _tmpAppProfileImage = _stmt.getText(_columnIndexOfAppProfileImage)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpIpAddress: String
          _tmpIpAddress = _stmt.getText(_columnIndexOfIpAddress)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpBrowser: String
          _tmpBrowser = _stmt.getText(_columnIndexOfBrowser)
          val _tmpOs: String
          _tmpOs = _stmt.getText(_columnIndexOfOs)
          val _tmpLastActive: Long
          _tmpLastActive = _stmt.getLong(_columnIndexOfLastActive)
          val _tmpIsActive: Boolean
          _tmpIsActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0
          _item = SessionRoomDataModel(_tmpId,_tmpAppId,_tmpProfileId,_tmpAppName,_tmpAppDomainName,_tmpAppProfileImage,_tmpDeviceId,_tmpDeviceName,_tmpIpAddress,_tmpCountryCode,_tmpBrowser,_tmpOs,_tmpLastActive,_tmpIsActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts a session or, if one with the same id already exists, overwrites it. The result is
   * that exactly one row per id ends up holding the values passed in.
   */
  public override suspend fun insertSession(
    id: String,
    appId: String,
    profileId: String,
    appName: String,
    appDomainName: String,
    appProfileImage: String?,
    deviceId: String?,
    deviceName: String?,
    ipAddress: String,
    countryCode: String,
    browser: String,
    os: String,
    lastActive: Long,
    isActive: Boolean,
  ): Unit {
    // ON CONFLICT(id) turns a duplicate id into an update in which every other column takes the
    // new value, referred to as excluded. This includes profileId, so re-inserting an existing id
    // with another profile moves the row to that profile. For example, inserting id s1 again with
    // isActive false marks the stored s1 as inactive. SQLite only accepts this clause if id has a
    // unique or primary-key constraint.
    val _sql: String = "\n" +
            "    INSERT INTO Session(\n" +
            "      id,\n" +
            "      appId,\n" +
            "      profileId,\n" +
            "      appName,\n" +
            "      appDomainName,\n" +
            "      appProfileImage,\n" +
            "      deviceId,\n" +
            "      deviceName,\n" +
            "      ipAddress,\n" +
            "      countryCode,\n" +
            "      browser,\n" +
            "      os,\n" +
            "      lastActive,\n" +
            "      isActive\n" +
            "    )\n" +
            "    VALUES (\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?,\n" +
            "      ?\n" +
            "    )\n" +
            "    ON CONFLICT(id) DO UPDATE SET\n" +
            "      appId = excluded.appId,\n" +
            "      profileId = excluded.profileId,\n" +
            "      appName = excluded.appName,\n" +
            "      appDomainName = excluded.appDomainName,\n" +
            "      appProfileImage = excluded.appProfileImage,\n" +
            "      deviceId = excluded.deviceId,\n" +
            "      deviceName = excluded.deviceName,\n" +
            "      ipAddress = excluded.ipAddress,\n" +
            "      countryCode = excluded.countryCode,\n" +
            "      browser = excluded.browser,\n" +
            "      os = excluded.os,\n" +
            "      lastActive = excluded.lastActive,\n" +
            "      isActive = excluded.isActive\n" +
            "    "
    // By the helper's parameter order, the false/true flags make this a write that runs inside a
    // transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The 14 placeholders are bound in the same order as the column list in the INSERT, so
        // binding index n fills the nth listed column.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, appId)
        _argIndex = 3
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 4
        _stmt.bindText(_argIndex, appName)
        _argIndex = 5
        _stmt.bindText(_argIndex, appDomainName)
        _argIndex = 6
        // A null Kotlin value is bound as SQL NULL. This is what lets the read side's isNull
        // checks return null for appProfileImage, deviceId and deviceName.
        if (appProfileImage == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, appProfileImage)
        }
        _argIndex = 7
        if (deviceId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, deviceId)
        }
        _argIndex = 8
        if (deviceName == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, deviceName)
        }
        _argIndex = 9
        _stmt.bindText(_argIndex, ipAddress)
        _argIndex = 10
        _stmt.bindText(_argIndex, countryCode)
        _argIndex = 11
        _stmt.bindText(_argIndex, browser)
        _argIndex = 12
        _stmt.bindText(_argIndex, os)
        _argIndex = 13
        // lastActive is bound unchanged as a 64-bit integer, and the reads return the same number.
        _stmt.bindLong(_argIndex, lastActive)
        _argIndex = 14
        // The Boolean is stored as 1 or 0. The queries' isActive = 1 filter and the reads'
        // non-zero test both depend on this encoding.
        val _tmp: Int = if (isActive) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        // A single step runs the upsert; its Boolean result is not used, and the method returns
        // Unit.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Terminates a session by clearing isActive instead of deleting the row. The session then drops
   * out of the active queries and both flows, but selectAllSessions and getSessionById still
   * return it. If nothing matches, no row changes and no error is raised.
   */
  public override suspend fun terminateSession(profileId: String, id: String): Unit {
    // Requiring profileId as well as id stops this from terminating a session that belongs to
    // another profile.
    val _sql: String = "UPDATE Session SET isActive = 0 WHERE profileId = ? AND id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        // One step runs the UPDATE; the number of affected rows is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the session row permanently, but only when both profileId and id match. If nothing
   * matches, the call does nothing and raises no error.
   */
  public override suspend fun deleteSession(profileId: String, id: String): Unit {
    val _sql: String = "DELETE FROM Session WHERE profileId = ? AND id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        // One step runs the DELETE, and the open observe flows then re-run because the Session
        // table changed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every session for every profile, both active and terminated, in one statement.
   */
  public override suspend fun deleteAllSessions(): Unit {
    val _sql: String = "DELETE FROM Session"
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
   * Deletes a profile's sessions, but only those whose appId matches the id of an App row that
   * belongs to the same profile. For example, if the profile has App rows a1 and a2, sessions for
   * a1 and a2 are deleted, while a session for a3, which has no App row under that profile, is
   * kept.
   */
  public override suspend fun deleteSessionsByProfile(profileId: String): Unit {
    // The subquery reads the App table while the outer statement deletes only from Session, so App
    // rows are not changed here.
    val _sql: String = "\n" +
            "    DELETE FROM Session\n" +
            "    WHERE profileId = ?\n" +
            "      AND appId IN (\n" +
            "      SELECT id FROM App\n" +
            "      WHERE profileId = ?\n" +
            "    )\n" +
            "    "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The same profileId is bound twice, once for the outer WHERE and once for the subquery,
        // because each question mark takes its own binding.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, profileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Static helper with no per-instance state.
   */
  public companion object {
    /**
     * The list is empty because every column here maps directly to a text or integer binding, so
     * no converter classes are involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
