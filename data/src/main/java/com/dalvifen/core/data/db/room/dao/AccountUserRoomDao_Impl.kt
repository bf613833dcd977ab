/*
 * Stores and reads accounts and users in an SQLite database through Room, mapping rows of the
 * `account` and `user` tables to AccountRoomDataModel and UserRoomDataModel. Six statement
 * adapters built once in the constructor turn whole entities into INSERT OR REPLACE, DELETE and
 * UPDATE statements. The other methods prepare their own SQL, bind arguments by position and step
 * the statement. Writes go through performSuspending on a writable connection inside a
 * transaction, reads use a read-only connection, and the observe methods return Flows that re-run
 * their query when a listed table changes. Account reads merge the
 * `account_active_profile_selection` table into the active profile column, and one method copies
 * that selection back into the account row.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.UserRoomDataModel

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements AccountUserRoomDao over one RoomDatabase; every adapter and query shares that handle
 * and gets its connection through it per call, so the instance keeps no state between calls.
 */
@Suppress(names = ["UNCHECKED_CAST", "RedundantVisibilityModifier", "LocalVariableName", "RedundantSuppression"])
public class AccountUserRoomDao_Impl(
  __db: RoomDatabase,
) : AccountUserRoomDao {
  /**
   * Database handle passed to every performSuspending, performInTransactionSuspending and
   * createFlow call; the adapters hold no connection and receive one as an argument each time.
   */
  private val __db: RoomDatabase

  /**
   * Writes a whole account row; because the statement uses OR REPLACE, inserting an id that
   * already exists removes the old row and stores the new one instead of failing.
   */
  private val __insertAdapterOfAccountRoomDataModel: EntityInsertAdapter<AccountRoomDataModel>

  /**
   * Same replace-on-conflict insert for `user`, binding all nine columns.
   */
  private val __insertAdapterOfUserRoomDataModel: EntityInsertAdapter<UserRoomDataModel>

  /**
   * Deletes by primary key only: just the entity's id is bound, so its other fields have no effect
   * on which row is removed.
   */
  private val __deleteAdapterOfAccountRoomDataModel: EntityDeleteOrUpdateAdapter<AccountRoomDataModel>

  private val __deleteAdapterOfUserRoomDataModel: EntityDeleteOrUpdateAdapter<UserRoomDataModel>

  /**
   * Rewrites every account column for the row whose id matches; OR ABORT makes a constraint
   * violation fail the statement and undo its changes.
   */
  private val __updateAdapterOfAccountRoomDataModel: EntityDeleteOrUpdateAdapter<AccountRoomDataModel>

  private val __updateAdapterOfUserRoomDataModel: EntityDeleteOrUpdateAdapter<UserRoomDataModel>
  /**
   * Each adapter pairs a fixed SQL string with a bind function whose placeholder positions follow
   * the column list in that string, so adding or reordering a column means changing both together.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfAccountRoomDataModel = object : EntityInsertAdapter<AccountRoomDataModel>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `account` (`id`,`active_profile_id`,`created_at`,`updated_at`) VALUES (?,?,?,?)"

      // Placeholders are 1-based and follow the column list: id, active_profile_id, created_at,
      // updated_at.
      protected override fun bind(statement: SQLiteStatement, entity: AccountRoomDataModel) {
        statement.bindText(1, entity.id)
        // bindText takes a non-null String, so a null active profile is written as SQL NULL
        // through bindNull instead.
        val _tmpActiveProfileId: String? = entity.activeProfileId
        if (_tmpActiveProfileId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpActiveProfileId)
        }
        statement.bindLong(3, entity.createdAt)
        statement.bindLong(4, entity.updatedAt)
      }
    }
    this.__insertAdapterOfUserRoomDataModel = object : EntityInsertAdapter<UserRoomDataModel>() {
      // Nine columns and nine placeholders; the bind function below must fill positions 1 to 9 in
      // this same order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user` (`id`,`first_name`,`last_name`,`gender`,`phone_number`,`date_of_birth`,`avatar_path`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Positions 2 to 7 are the six nullable text columns, each bound as NULL when its field is
      // null; for example, a user with only a first name binds text at 2 and NULL at 3 through 7.
      protected override fun bind(statement: SQLiteStatement, entity: UserRoomDataModel) {
        statement.bindText(1, entity.id)
        val _tmpFirstName: String? = entity.firstName
        if (_tmpFirstName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpFirstName)
        }
        val _tmpLastName: String? = entity.lastName
        if (_tmpLastName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpLastName)
        }
        val _tmpGender: String? = entity.gender
        if (_tmpGender == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpGender)
        }
        val _tmpPhoneNumber: String? = entity.phoneNumber
        if (_tmpPhoneNumber == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPhoneNumber)
        }
        val _tmpDateOfBirth: String? = entity.dateOfBirth
        if (_tmpDateOfBirth == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDateOfBirth)
        }
        val _tmpAvatarPath: String? = entity.avatarPath
        if (_tmpAvatarPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpAvatarPath)
        }
        // Both timestamps are stored as integers through bindLong and are never null.
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
      }
    }
    this.__deleteAdapterOfAccountRoomDataModel = object : EntityDeleteOrUpdateAdapter<AccountRoomDataModel>() {
      protected override fun createQuery(): String = "DELETE FROM `account` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AccountRoomDataModel) {
        statement.bindText(1, entity.id)
      }
    }
    this.__deleteAdapterOfUserRoomDataModel = object : EntityDeleteOrUpdateAdapter<UserRoomDataModel>() {
      protected override fun createQuery(): String = "DELETE FROM `user` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserRoomDataModel) {
        statement.bindText(1, entity.id)
      }
    }
    this.__updateAdapterOfAccountRoomDataModel = object : EntityDeleteOrUpdateAdapter<AccountRoomDataModel>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `account` SET `id` = ?,`active_profile_id` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      // Ten placeholders: the nine SET values in column order, then the id again for the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: AccountRoomDataModel) {
        statement.bindText(1, entity.id)
        val _tmpActiveProfileId: String? = entity.activeProfileId
        if (_tmpActiveProfileId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpActiveProfileId)
        }
        statement.bindLong(3, entity.createdAt)
        statement.bindLong(4, entity.updatedAt)
        // The same id is bound here and at position 1, so id is set to its current value and the
        // row keeps its key while only the other columns change.
        statement.bindText(5, entity.id)
      }
    }
    this.__updateAdapterOfUserRoomDataModel = object : EntityDeleteOrUpdateAdapter<UserRoomDataModel>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `user` SET `id` = ?,`first_name` = ?,`last_name` = ?,`gender` = ?,`phone_number` = ?,`date_of_birth` = ?,`avatar_path` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserRoomDataModel) {
        statement.bindText(1, entity.id)
        val _tmpFirstName: String? = entity.firstName
        if (_tmpFirstName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpFirstName)
        }
        val _tmpLastName: String? = entity.lastName
        if (_tmpLastName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpLastName)
        }
        val _tmpGender: String? = entity.gender
        if (_tmpGender == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpGender)
        }
        val _tmpPhoneNumber: String? = entity.phoneNumber
        if (_tmpPhoneNumber == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPhoneNumber)
        }
        val _tmpDateOfBirth: String? = entity.dateOfBirth
        if (_tmpDateOfBirth == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDateOfBirth)
        }
        val _tmpAvatarPath: String? = entity.avatarPath
        if (_tmpAvatarPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpAvatarPath)
        }
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.updatedAt)
        // As with accounts, the trailing id selects the row and matches the id written at position
        // 1, so the key stays the same.
        statement.bindText(10, entity.id)
      }
    }
  }

  /**
   * The flags ask performSuspending for a writable connection wrapped in a transaction; the insert
   * replaces any existing row with this id.
   */
  public override suspend fun insertAccount(account: AccountRoomDataModel): Unit = performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfAccountRoomDataModel.insert(_connection, account)
  }

  /**
   * Inserts or replaces the whole user row in one transaction.
   */
  public override suspend fun insertUser(user: UserRoomDataModel): Unit = performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfUserRoomDataModel.insert(_connection, user)
  }

  /**
   * Affects no rows, and raises no error, when no account has this id.
   */
  public override suspend fun deleteAccount(account: AccountRoomDataModel): Unit = performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfAccountRoomDataModel.handle(_connection, account)
  }

  /**
   * Removes the user whose id matches; the other fields of the passed entity are ignored.
   */
  public override suspend fun deleteUser(user: UserRoomDataModel): Unit = performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfUserRoomDataModel.handle(_connection, user)
  }

  /**
   * Matches on account.id; if no row has that id, nothing changes.
   */
  public override suspend fun updateAccount(account: AccountRoomDataModel): Unit = performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfAccountRoomDataModel.handle(_connection, account)
  }

  /**
   * Replaces every user column for the matching id and leaves the key unchanged.
   */
  public override suspend fun updateUser(user: UserRoomDataModel): Unit = performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfUserRoomDataModel.handle(_connection, user)
  }

  // Runs the interface's default implementation inside a single transaction.
  public override suspend fun setActiveProfile(
    accountId: String,
    profileId: String?,
    updatedAt: Long,
  ): Unit = performInTransactionSuspending(__db) {
    // The super@ qualifier calls the interface's own body rather than this override, which would
    // otherwise call itself without end.
    super@AccountUserRoomDao_Impl.setActiveProfile(accountId, profileId, updatedAt)
  }

  /**
   * The inherited body runs in one transaction, so if it throws partway, its earlier writes are
   * rolled back together.
   */
  public override suspend fun upsertAccount(account: AccountRoomDataModel) {
    performInTransactionSuspending(__db) {
      super@AccountUserRoomDao_Impl.upsertAccount(account)
    }
  }

  /**
   * Same pattern for users: the inherited upsert body commits or rolls back as a single
   * transaction.
   */
  public override suspend fun upsertUser(user: UserRoomDataModel) {
    performInTransactionSuspending(__db) {
      super@AccountUserRoomDao_Impl.upsertUser(user)
    }
  }

  /**
   * Runs on a read-only connection without a transaction and returns null when no account has this
   * id.
   */
  public override suspend fun selectAccountById(id: String): AccountRoomDataModel? {
    // The LEFT JOIN keeps accounts that have no selection row, and COALESCE prefers the
    // selection's profile_id. Example: the selection holds 'p2' and the column holds 'p1', so the
    // result is 'p2'; with no selection row the join gives NULL and 'p1' is returned.
    val _sql: String = "\n    SELECT\n      a.id,\n      COALESCE(s.profile_id, a.active_profile_id) AS active_profile_id,\n      a.created_at,\n      a.updated_at\n    FROM account a\n    LEFT JOIN account_active_profile_selection s ON s.account_id = a.id\n    WHERE a.id = ?\n    "
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Indices are fixed because the select list is explicit, with id, active_profile_id,
        // created_at and updated_at at 0 to 3; reordering the SELECT means changing these too.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfActiveProfileId: Int = 1
        val _columnIndexOfCreatedAt: Int = 2
        val _columnIndexOfUpdatedAt: Int = 3
        val _result: AccountRoomDataModel?
        if (_stmt.step()) {
          // The ON CONFLICT(account_id) clauses elsewhere require account_id to be unique in the
          // selection table, so the join yields at most one row for this key and only the first
          // step is read.
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          // The merged profile column is NULL when neither table supplies a value, so it is
          // checked with isNull before reading.
          val _tmpActiveProfileId: String? = if (_stmt.isNull(_columnIndexOfActiveProfileId)) null else _stmt.getText(_columnIndexOfActiveProfileId)
          val _tmpCreatedAt: Long = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = AccountRoomDataModel(id = _tmpId, activeProfileId = _tmpActiveProfileId, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      }
    }
  }

  /**
   * Returns a Flow that re-runs the same query whenever `account` or
   * `account_active_profile_selection` changes, emitting the merged row again, or null once the
   * account is gone.
   */
  public override fun observeAccountById(id: String): Flow<AccountRoomDataModel?> {
    val _sql: String = "\n    SELECT\n      a.id,\n      COALESCE(s.profile_id, a.active_profile_id) AS active_profile_id,\n      a.created_at,\n      a.updated_at\n    FROM account a\n    LEFT JOIN account_active_profile_selection s ON s.account_id = a.id\n    WHERE a.id = ?\n    "
    // Both tables are listed because the query reads both; leaving out the selection table would
    // let the Flow go stale when only the selection changes.
    return createFlow(__db, false, arrayOf("account",
        "account_active_profile_selection")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfActiveProfileId: Int = 1
        val _columnIndexOfCreatedAt: Int = 2
        val _columnIndexOfUpdatedAt: Int = 3
        val _result: AccountRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpActiveProfileId: String? = if (_stmt.isNull(_columnIndexOfActiveProfileId)) null else _stmt.getText(_columnIndexOfActiveProfileId)
          val _tmpCreatedAt: Long = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = AccountRoomDataModel(id = _tmpId, activeProfileId = _tmpActiveProfileId, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      }
    }
  }

  /**
   * Returns every account with the same merged active profile, newest created_at first; an empty
   * table gives an empty list.
   */
  public override suspend fun selectAllAccounts(): List<AccountRoomDataModel> {
    val _sql: String = "\n    SELECT\n      a.id,\n      COALESCE(s.profile_id, a.active_profile_id) AS active_profile_id,\n      a.created_at,\n      a.updated_at\n    FROM account a\n    LEFT JOIN account_active_profile_selection s ON s.account_id = a.id\n    ORDER BY a.created_at DESC\n    "
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfId: Int = 0
        val _columnIndexOfActiveProfileId: Int = 1
        val _columnIndexOfCreatedAt: Int = 2
        val _columnIndexOfUpdatedAt: Int = 3
        val _result: MutableList<AccountRoomDataModel> = mutableListOf()
        // step returns false after the last row, which ends the loop; each row becomes one model
        // in query order.
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpActiveProfileId: String? = if (_stmt.isNull(_columnIndexOfActiveProfileId)) null else _stmt.getText(_columnIndexOfActiveProfileId)
          val _tmpCreatedAt: Long = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result.add(AccountRoomDataModel(id = _tmpId, activeProfileId = _tmpActiveProfileId, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt))
        }
        _result
      }
    }
  }

  /**
   * Flow form of selectAllAccounts, re-queried whenever either joined table changes.
   */
  public override fun observeAllAccounts(): Flow<List<AccountRoomDataModel>> {
    val _sql: String = "\n    SELECT\n      a.id,\n      COALESCE(s.profile_id, a.active_profile_id) AS active_profile_id,\n      a.created_at,\n      a.updated_at\n    FROM account a\n    LEFT JOIN account_active_profile_selection s ON s.account_id = a.id\n    ORDER BY a.created_at DESC\n    "
    return createFlow(__db, false, arrayOf("account",
        "account_active_profile_selection")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfId: Int = 0
        val _columnIndexOfActiveProfileId: Int = 1
        val _columnIndexOfCreatedAt: Int = 2
        val _columnIndexOfUpdatedAt: Int = 3
        val _result: MutableList<AccountRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpActiveProfileId: String? = if (_stmt.isNull(_columnIndexOfActiveProfileId)) null else _stmt.getText(_columnIndexOfActiveProfileId)
          val _tmpCreatedAt: Long = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result.add(AccountRoomDataModel(id = _tmpId, activeProfileId = _tmpActiveProfileId, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt))
        }
        _result
      }
    }
  }

  /**
   * COUNT(*) without GROUP BY yields exactly one row, so the 0L branch only covers step reporting
   * no row.
   */
  public override suspend fun countAccounts(): Long {
    val _sql: String = "SELECT COUNT(*) FROM account"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _result: Long
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      }
    }
  }

  /**
   * Returns the user with this id or null; unlike the account reads, no second table is joined.
   */
  public override suspend fun selectUserById(id: String): UserRoomDataModel? {
    val _sql: String = "SELECT * FROM `user` WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // SELECT * leaves column positions to the table layout, so each index is looked up by
        // name, and getColumnIndexOrThrow fails if a named column is absent.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "first_name")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "last_name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _columnIndexOfDateOfBirth: Int = getColumnIndexOrThrow(_stmt, "date_of_birth")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: UserRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpFirstName: String? = if (_stmt.isNull(_columnIndexOfFirstName)) null else _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String? = if (_stmt.isNull(_columnIndexOfLastName)) null else _stmt.getText(_columnIndexOfLastName)
          val _tmpGender: String? = if (_stmt.isNull(_columnIndexOfGender)) null else _stmt.getText(_columnIndexOfGender)
          val _tmpPhoneNumber: String? = if (_stmt.isNull(_columnIndexOfPhoneNumber)) null else _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpDateOfBirth: String? = if (_stmt.isNull(_columnIndexOfDateOfBirth)) null else _stmt.getText(_columnIndexOfDateOfBirth)
          val _tmpAvatarPath: String? = if (_stmt.isNull(_columnIndexOfAvatarPath)) null else _stmt.getText(_columnIndexOfAvatarPath)
          val _tmpCreatedAt: Long = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = UserRoomDataModel(id = _tmpId, firstName = _tmpFirstName, lastName = _tmpLastName, gender = _tmpGender, phoneNumber = _tmpPhoneNumber, dateOfBirth = _tmpDateOfBirth, avatarPath = _tmpAvatarPath, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      }
    }
  }

  /**
   * Watches only `user`, so it re-runs after any write to that table and emits null once the row
   * is gone.
   */
  public override fun observeUserById(id: String): Flow<UserRoomDataModel?> {
    val _sql: String = "SELECT * FROM `user` WHERE id = ?"
    return createFlow(__db, false, arrayOf("user")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "first_name")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "last_name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _columnIndexOfDateOfBirth: Int = getColumnIndexOrThrow(_stmt, "date_of_birth")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: UserRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpFirstName: String? = if (_stmt.isNull(_columnIndexOfFirstName)) null else _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String? = if (_stmt.isNull(_columnIndexOfLastName)) null else _stmt.getText(_columnIndexOfLastName)
          val _tmpGender: String? = if (_stmt.isNull(_columnIndexOfGender)) null else _stmt.getText(_columnIndexOfGender)
          val _tmpPhoneNumber: String? = if (_stmt.isNull(_columnIndexOfPhoneNumber)) null else _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpDateOfBirth: String? = if (_stmt.isNull(_columnIndexOfDateOfBirth)) null else _stmt.getText(_columnIndexOfDateOfBirth)
          val _tmpAvatarPath: String? = if (_stmt.isNull(_columnIndexOfAvatarPath)) null else _stmt.getText(_columnIndexOfAvatarPath)
          val _tmpCreatedAt: Long = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = UserRoomDataModel(id = _tmpId, firstName = _tmpFirstName, lastName = _tmpLastName, gender = _tmpGender, phoneNumber = _tmpPhoneNumber, dateOfBirth = _tmpDateOfBirth, avatarPath = _tmpAvatarPath, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      }
    }
  }

  /**
   * Returns all users, newest created_at first; an empty table gives an empty list.
   */
  public override suspend fun selectAllUsers(): List<UserRoomDataModel> {
    val _sql: String = "SELECT * FROM `user` ORDER BY created_at DESC"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "first_name")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "last_name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _columnIndexOfDateOfBirth: Int = getColumnIndexOrThrow(_stmt, "date_of_birth")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<UserRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpFirstName: String? = if (_stmt.isNull(_columnIndexOfFirstName)) null else _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String? = if (_stmt.isNull(_columnIndexOfLastName)) null else _stmt.getText(_columnIndexOfLastName)
          val _tmpGender: String? = if (_stmt.isNull(_columnIndexOfGender)) null else _stmt.getText(_columnIndexOfGender)
          val _tmpPhoneNumber: String? = if (_stmt.isNull(_columnIndexOfPhoneNumber)) null else _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpDateOfBirth: String? = if (_stmt.isNull(_columnIndexOfDateOfBirth)) null else _stmt.getText(_columnIndexOfDateOfBirth)
          val _tmpAvatarPath: String? = if (_stmt.isNull(_columnIndexOfAvatarPath)) null else _stmt.getText(_columnIndexOfAvatarPath)
          val _tmpCreatedAt: Long = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result.add(UserRoomDataModel(id = _tmpId, firstName = _tmpFirstName, lastName = _tmpLastName, gender = _tmpGender, phoneNumber = _tmpPhoneNumber, dateOfBirth = _tmpDateOfBirth, avatarPath = _tmpAvatarPath, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt))
        }
        _result
      }
    }
  }

  /**
   * Flow form of selectAllUsers, re-queried after each change to `user`.
   */
  public override fun observeAllUsers(): Flow<List<UserRoomDataModel>> {
    val _sql: String = "SELECT * FROM `user` ORDER BY created_at DESC"
    return createFlow(__db, false, arrayOf("user")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "first_name")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "last_name")
        val _columnIndexOfGender: Int = getColumnIndexOrThrow(_stmt, "gender")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _columnIndexOfDateOfBirth: Int = getColumnIndexOrThrow(_stmt, "date_of_birth")
        val _columnIndexOfAvatarPath: Int = getColumnIndexOrThrow(_stmt, "avatar_path")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<UserRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpFirstName: String? = if (_stmt.isNull(_columnIndexOfFirstName)) null else _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String? = if (_stmt.isNull(_columnIndexOfLastName)) null else _stmt.getText(_columnIndexOfLastName)
          val _tmpGender: String? = if (_stmt.isNull(_columnIndexOfGender)) null else _stmt.getText(_columnIndexOfGender)
          val _tmpPhoneNumber: String? = if (_stmt.isNull(_columnIndexOfPhoneNumber)) null else _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpDateOfBirth: String? = if (_stmt.isNull(_columnIndexOfDateOfBirth)) null else _stmt.getText(_columnIndexOfDateOfBirth)
          val _tmpAvatarPath: String? = if (_stmt.isNull(_columnIndexOfAvatarPath)) null else _stmt.getText(_columnIndexOfAvatarPath)
          val _tmpCreatedAt: Long = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result.add(UserRoomDataModel(id = _tmpId, firstName = _tmpFirstName, lastName = _tmpLastName, gender = _tmpGender, phoneNumber = _tmpPhoneNumber, dateOfBirth = _tmpDateOfBirth, avatarPath = _tmpAvatarPath, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt))
        }
        _result
      }
    }
  }

  /**
   * Uses the same single-row COUNT pattern as countAccounts.
   */
  public override suspend fun countUsers(): Long {
    val _sql: String = "SELECT COUNT(*) FROM `user`"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _result: Long
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      }
    }
  }

  /**
   * Sets only the active profile column and updated_at, leaving created_at and any selection row
   * alone; since account reads prefer a selection row, the new value shows only while the account
   * has no selection.
   */
  public override suspend fun updateAccount(
    id: String,
    activeProfileId: String?,
    updatedAt: Long,
  ) {
    val _sql: String = "\n    UPDATE account\n    SET active_profile_id = ?, updated_at = ?\n    WHERE id = ?\n    "
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // A null activeProfileId clears the column to NULL.
        if (activeProfileId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, activeProfileId)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // step executes the UPDATE; an id with no row changes nothing and raises no error.
        _stmt.step()
      }
    }
  }

  /**
   * Runs the same UPDATE as updateAccount(id, activeProfileId, updatedAt), with the account id
   * bound last for the WHERE clause.
   */
  public override suspend fun setActiveProfileColumn(
    accountId: String,
    profileId: String?,
    updatedAt: Long,
  ) {
    val _sql: String = "\n    UPDATE account\n    SET active_profile_id = ?, updated_at = ?\n    WHERE id = ?\n    "
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        if (profileId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, profileId)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, accountId)
        _stmt.step()
      }
    }
  }

  /**
   * Deletes by key without needing a full entity; a missing id changes nothing.
   */
  public override suspend fun deleteAccountById(id: String) {
    val _sql: String = "DELETE FROM account WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      }
    }
  }

  /**
   * Unlike insertAccount's OR REPLACE, ON CONFLICT DO UPDATE changes the existing row in place
   * instead of deleting and reinserting it, and all three non-key columns, created_at included,
   * take the passed values.
   */
  public override suspend fun upsertAccountById(
    id: String,
    activeProfileId: String?,
    createdAt: Long,
    updatedAt: Long,
  ) {
    // excluded names the row that failed to insert, so each SET copies the new value. Example: an
    // existing row 'a1' created at 100, upserted with createdAt 200, ends with created_at 200.
    val _sql: String = "\n    INSERT INTO account(id, active_profile_id, created_at, updated_at)\n    VALUES (?, ?, ?, ?)\n    ON CONFLICT(id) DO UPDATE SET\n      active_profile_id = excluded.active_profile_id,\n      created_at = excluded.created_at,\n      updated_at = excluded.updated_at\n    "
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        if (activeProfileId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, activeProfileId)
        }
        _argIndex = 3
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex = 4
        _stmt.bindLong(_argIndex, updatedAt)
        _stmt.step()
      }
    }
  }

  /**
   * Creates the one selection row for an account, or replaces its profile_id; this statement does
   * no profile lookup, unlike upsertActiveProfileSelectionIfProfileExists.
   */
  public override suspend fun upsertActiveProfileSelection(accountId: String, profileId: String) {
    val _sql: String = "\n    INSERT INTO account_active_profile_selection(account_id, profile_id)\n    VALUES (?, ?)\n    ON CONFLICT(account_id) DO UPDATE SET\n      profile_id = excluded.profile_id\n    "
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, profileId)
        _stmt.step()
      }
    }
  }

  /**
   * Writes the selection only when `profile` has a row with this id that belongs to this account.
   */
  public override suspend fun upsertActiveProfileSelectionIfProfileExists(accountId: String, profileId: String) {
    // INSERT ... SELECT inserts one row per result row, so when the profile is missing or owned by
    // another account the SELECT is empty and any existing selection stays as it was. Example:
    // profile 'p9' owned by 'a2', called with accountId 'a1', inserts nothing.
    val _sql: String = "\n    INSERT INTO account_active_profile_selection(account_id, profile_id)\n    SELECT ?, p.id\n    FROM profile p\n    WHERE p.id = ? AND p.account_id = ?\n    ON CONFLICT(account_id) DO UPDATE SET\n      profile_id = excluded.profile_id\n    "
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 3
        // accountId is bound twice: at 1 as the inserted account_id and at 3 to require that the
        // profile belongs to this account.
        _stmt.bindText(_argIndex, accountId)
        _stmt.step()
      }
    }
  }

  /**
   * Once the selection row is gone, account reads fall back to account.active_profile_id through
   * COALESCE.
   */
  public override suspend fun deleteActiveProfileSelection(accountId: String) {
    val _sql: String = "DELETE FROM account_active_profile_selection WHERE account_id = ?"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _stmt.step()
      }
    }
  }

  /**
   * Copies the selection into the account row. The scalar subquery yields NULL when no selection
   * row exists, so the column is then cleared: a selection of 'p3' sets 'p3', and no selection
   * sets NULL.
   */
  public override suspend fun syncActiveProfileFromSelection(accountId: String, updatedAt: Long) {
    val _sql: String = "\n    UPDATE account\n    SET active_profile_id = (\n      SELECT profile_id\n      FROM account_active_profile_selection s\n      WHERE s.account_id = account.id\n    ), updated_at = ?\n    WHERE id = ?\n    "
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, accountId)
        _stmt.step()
      }
    }
  }

  /**
   * No WHERE clause, so every account row is removed.
   */
  public override suspend fun deleteAllAccounts() {
    val _sql: String = "DELETE FROM account"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  /**
   * Overwrites all six profile fields at once; a null argument clears its column, so callers must
   * pass current values for fields they mean to keep. created_at is not touched.
   */
  public override suspend fun updateUser(
    id: String,
    firstName: String?,
    lastName: String?,
    gender: String?,
    phoneNumber: String?,
    dateOfBirth: String?,
    avatarPath: String?,
    updatedAt: Long,
  ) {
    val _sql: String = "\n    UPDATE `user`\n    SET first_name = ?,\n      last_name = ?,\n      gender = ?,\n      phone_number = ?,\n      date_of_birth = ?,\n      avatar_path = ?,\n      updated_at = ?\n    WHERE id = ?\n    "
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        if (firstName == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, firstName)
        }
        _argIndex = 2
        if (lastName == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, lastName)
        }
        _argIndex = 3
        if (gender == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, gender)
        }
        _argIndex = 4
        if (phoneNumber == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, phoneNumber)
        }
        _argIndex = 5
        if (dateOfBirth == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, dateOfBirth)
        }
        _argIndex = 6
        if (avatarPath == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, avatarPath)
        }
        _argIndex = 7
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 8
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      }
    }
  }

  /**
   * Deletes by key; a missing id changes nothing.
   */
  public override suspend fun deleteUserById(id: String) {
    val _sql: String = "DELETE FROM `user` WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      }
    }
  }

  /**
   * Upserts a user in place, like upsertAccountById: a new id inserts a row, and an existing id
   * has all eight non-key columns replaced, nulls and created_at included.
   */
  public override suspend fun upsertUserById(
    id: String,
    firstName: String?,
    lastName: String?,
    gender: String?,
    phoneNumber: String?,
    dateOfBirth: String?,
    avatarPath: String?,
    createdAt: Long,
    updatedAt: Long,
  ) {
    // ON CONFLICT(id) needs id to be unique in `user`; the nine placeholders are bound below in
    // column order.
    val _sql: String = "\n    INSERT INTO `user`(\n      id,\n      first_name,\n      last_name,\n      gender,\n      phone_number,\n      date_of_birth,\n      avatar_path,\n      created_at,\n      updated_at\n    )\n    VALUES (\n      ?,\n      ?,\n      ?,\n      ?,\n      ?,\n      ?,\n      ?,\n      ?,\n      ?\n    )\n    ON CONFLICT(id) DO UPDATE SET\n      first_name = excluded.first_name,\n      last_name = excluded.last_name,\n      gender = excluded.gender,\n      phone_number = excluded.phone_number,\n      date_of_birth = excluded.date_of_birth,\n      avatar_path = excluded.avatar_path,\n      created_at = excluded.created_at,\n      updated_at = excluded.updated_at\n    "
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        if (firstName == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, firstName)
        }
        _argIndex = 3
        if (lastName == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, lastName)
        }
        _argIndex = 4
        if (gender == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, gender)
        }
        _argIndex = 5
        if (phoneNumber == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, phoneNumber)
        }
        _argIndex = 6
        if (dateOfBirth == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, dateOfBirth)
        }
        _argIndex = 7
        if (avatarPath == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, avatarPath)
        }
        _argIndex = 8
        _stmt.bindLong(_argIndex, createdAt)
        _argIndex = 9
        _stmt.bindLong(_argIndex, updatedAt)
        _stmt.step()
      }
    }
  }

  /**
   * No WHERE clause, so every user row is removed.
   */
  public override suspend fun deleteAllUsers() {
    val _sql: String = "DELETE FROM `user`"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  /**
   * Reports the type converters this DAO needs; the list is empty because every column maps
   * straight to String or Long.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
