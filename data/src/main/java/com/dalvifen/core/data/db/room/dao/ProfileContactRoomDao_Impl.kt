/*
 * Reads and writes three kinds of profile contact rows (email, phone_number and card) and, for
 * each kind, a selection table that records one chosen row per profile. Writes go either through
 * insert, delete and update adapters built once in init or through SQL statements prepared per
 * call, and every call borrows a connection from the one shared database only while it runs.
 * Composite operations call the DAO interface's default bodies inside a single transaction, so
 * their steps commit or roll back together. List reads and the observed flows order rows by the
 * selection tables, not by the stored is_primary flag. That flag changes only when a caller writes
 * it directly or when a sync statement copies the selection into it, so changing a selection alone
 * leaves is_primary as it was.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.appendPlaceholders
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements the DAO with one RoomDatabase and nine adapters, one insert, one delete and one
 * update adapter for each entity type. Each public method keeps its statement local and closes it
 * before returning, so no cursor or statement outlives a call. The suppressed warnings only
 * silence compiler diagnostics and change nothing at run time.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ProfileContactRoomDao_Impl(
  __db: RoomDatabase,
) : ProfileContactRoomDao {
  /**
   * Set once in init and never reassigned. Every read, write, transaction and flow in this class
   * gets its connection from this database, so they all see the same tables and the same change
   * notifications.
   */
  private val __db: RoomDatabase

  /**
   * Inserts one email row with INSERT OR ABORT. If the row breaks a key or uniqueness constraint,
   * the statement throws and writes nothing, so the existing row is never replaced by this path.
   */
  private val __insertAdapterOfEmailRoomDataModel: EntityInsertAdapter<EmailRoomDataModel>

  /**
   * Inserts one phone_number row with the same abort-on-conflict rule as the email insert adapter.
   */
  private val __insertAdapterOfPhoneNumberRoomDataModel:
      EntityInsertAdapter<PhoneNumberRoomDataModel>

  /**
   * Inserts one card row with the same abort-on-conflict rule. The encrypted card number is
   * written as the text it already holds.
   */
  private val __insertAdapterOfCardRoomDataModel: EntityInsertAdapter<CardRoomDataModel>

  /**
   * Deletes an email row whose id equals the passed entity's id. No other field of the entity
   * takes part in the match.
   */
  private val __deleteAdapterOfEmailRoomDataModel: EntityDeleteOrUpdateAdapter<EmailRoomDataModel>

  /**
   * Deletes a phone_number row by the entity's id alone.
   */
  private val __deleteAdapterOfPhoneNumberRoomDataModel:
      EntityDeleteOrUpdateAdapter<PhoneNumberRoomDataModel>

  /**
   * Deletes a card row by the entity's id alone.
   */
  private val __deleteAdapterOfCardRoomDataModel: EntityDeleteOrUpdateAdapter<CardRoomDataModel>

  /**
   * Rewrites every column of the email row whose id matches the entity. profile_id and created_at
   * are included, so stale values in the entity overwrite the stored ones.
   */
  private val __updateAdapterOfEmailRoomDataModel: EntityDeleteOrUpdateAdapter<EmailRoomDataModel>

  /**
   * Rewrites every column of the phone_number row matched by id, profile_id and created_at
   * included.
   */
  private val __updateAdapterOfPhoneNumberRoomDataModel:
      EntityDeleteOrUpdateAdapter<PhoneNumberRoomDataModel>

  /**
   * Rewrites every column of the card row matched by id, including the encrypted number, expiry
   * and created_at.
   */
  private val __updateAdapterOfCardRoomDataModel: EntityDeleteOrUpdateAdapter<CardRoomDataModel>
  /**
   * Builds each adapter once so later calls reuse the same SQL text. In every adapter, placeholder
   * n takes the value bound at index n. Adding or moving a column therefore means changing the
   * column list, the placeholder count and the bind indexes together. If they drift apart, values
   * land in the wrong columns or prepare fails.
   */
  init {
    this.__db = __db
    // Flags are stored as 0/1 integers and kept as Long on the entities, as written and read here.
    this.__insertAdapterOfEmailRoomDataModel = object : EntityInsertAdapter<EmailRoomDataModel>() {
      // Seven named columns match seven placeholders. The order of the column list is the order
      // that bind must follow.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `email` (`id`,`profile_id`,`email_address`,`is_verified`,`is_primary`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?)"

      // Binds text for ids and the address and integers for the rest. For example, an entity with
      // isVerified 1 and isPrimary 0 stores 1 and 0 in those columns.
      protected override fun bind(statement: SQLiteStatement, entity: EmailRoomDataModel) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.profileId)
        statement.bindText(3, entity.emailAddress)
        statement.bindLong(4, entity.isVerified)
        statement.bindLong(5, entity.isPrimary)
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
      }
    }
    // Six columns and six placeholders. Unlike email, the phone_number table has no is_verified
    // column.
    this.__insertAdapterOfPhoneNumberRoomDataModel = object :
        EntityInsertAdapter<PhoneNumberRoomDataModel>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `phone_number` (`id`,`profile_id`,`phone_number`,`is_primary`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?)"

      // Binds in column order: id, profile_id, number, primary flag, then the two timestamps as
      // integers.
      protected override fun bind(statement: SQLiteStatement, entity: PhoneNumberRoomDataModel) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.profileId)
        statement.bindText(3, entity.phoneNumber)
        statement.bindLong(4, entity.isPrimary)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
      }
    }
    // Ten columns and ten placeholders. card_type and the holder name are stored as text.
    this.__insertAdapterOfCardRoomDataModel = object : EntityInsertAdapter<CardRoomDataModel>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `card` (`id`,`profile_id`,`card_holder_name`,`encrypted_card_number`,`expiry_month`,`expiry_year`,`card_type`,`is_primary`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Indexes 1 to 10 follow the column list above. Swapping two binds of the same type would
      // compile and run but would silently store values in each other's columns.
      protected override fun bind(statement: SQLiteStatement, entity: CardRoomDataModel) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.profileId)
        statement.bindText(3, entity.cardHolderName)
        statement.bindText(4, entity.encryptedCardNumber)
        // Expiry month and year are Long on the entity, bound and read as stored.
        statement.bindLong(5, entity.expiryMonth)
        statement.bindLong(6, entity.expiryYear)
        statement.bindText(7, entity.cardType)
        statement.bindLong(8, entity.isPrimary)
        statement.bindLong(9, entity.createdAt)
        statement.bindLong(10, entity.updatedAt)
      }
    }
    // Uses id as the only bound value. An entity whose id matches no row deletes nothing and
    // raises no error.
    this.__deleteAdapterOfEmailRoomDataModel = object :
        EntityDeleteOrUpdateAdapter<EmailRoomDataModel>() {
      // The WHERE on id alone means at most the row with that id is removed.
      protected override fun createQuery(): String = "DELETE FROM `email` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: EmailRoomDataModel) {
        statement.bindText(1, entity.id)
      }
    }
    // Phone number deletion follows the same id-only match as email deletion.
    this.__deleteAdapterOfPhoneNumberRoomDataModel = object :
        EntityDeleteOrUpdateAdapter<PhoneNumberRoomDataModel>() {
      protected override fun createQuery(): String = "DELETE FROM `phone_number` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PhoneNumberRoomDataModel) {
        statement.bindText(1, entity.id)
      }
    }
    // Card deletion follows the same id-only match. The profile's card selection row is not
    // touched here.
    this.__deleteAdapterOfCardRoomDataModel = object :
        EntityDeleteOrUpdateAdapter<CardRoomDataModel>() {
      protected override fun createQuery(): String = "DELETE FROM `card` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CardRoomDataModel) {
        statement.bindText(1, entity.id)
      }
    }
    // Updates the whole email row found by id. If no row has that id, nothing changes and no error
    // is raised.
    this.__updateAdapterOfEmailRoomDataModel = object :
        EntityDeleteOrUpdateAdapter<EmailRoomDataModel>() {
      // id appears in both SET and WHERE, and both take the same entity.id. The row is therefore
      // found by its id and its key is written back unchanged, so this statement can never move a
      // row to a new id.
      protected override fun createQuery(): String =
          "UPDATE `email` SET `id` = ?,`profile_id` = ?,`email_address` = ?,`is_verified` = ?,`is_primary` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: EmailRoomDataModel) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.profileId)
        statement.bindText(3, entity.emailAddress)
        statement.bindLong(4, entity.isVerified)
        statement.bindLong(5, entity.isPrimary)
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
        // Binds the WHERE placeholder (position 8) to the same id as position 1. For entity id
        // "e1", both positions carry "e1".
        statement.bindText(8, entity.id)
      }
    }
    // Phone number update follows the same whole-row rewrite keyed by id.
    this.__updateAdapterOfPhoneNumberRoomDataModel = object :
        EntityDeleteOrUpdateAdapter<PhoneNumberRoomDataModel>() {
      protected override fun createQuery(): String =
          "UPDATE `phone_number` SET `id` = ?,`profile_id` = ?,`phone_number` = ?,`is_primary` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PhoneNumberRoomDataModel) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.profileId)
        statement.bindText(3, entity.phoneNumber)
        statement.bindLong(4, entity.isPrimary)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
        // Position 7 is the WHERE id and repeats the id bound at position 1.
        statement.bindText(7, entity.id)
      }
    }
    // Card update rewrites ten columns and matches on id.
    this.__updateAdapterOfCardRoomDataModel = object :
        EntityDeleteOrUpdateAdapter<CardRoomDataModel>() {
      protected override fun createQuery(): String =
          "UPDATE `card` SET `id` = ?,`profile_id` = ?,`card_holder_name` = ?,`encrypted_card_number` = ?,`expiry_month` = ?,`expiry_year` = ?,`card_type` = ?,`is_primary` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CardRoomDataModel) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.profileId)
        statement.bindText(3, entity.cardHolderName)
        statement.bindText(4, entity.encryptedCardNumber)
        statement.bindLong(5, entity.expiryMonth)
        statement.bindLong(6, entity.expiryYear)
        statement.bindText(7, entity.cardType)
        statement.bindLong(8, entity.isPrimary)
        statement.bindLong(9, entity.createdAt)
        statement.bindLong(10, entity.updatedAt)
        // Position 11 is the WHERE id and repeats the id bound at position 1.
        statement.bindText(11, entity.id)
      }
    }
  }

  /**
   * Runs the insert adapter on a connection opened for writing inside a transaction. The flags
   * false, true mean not read-only and in a transaction. Nothing here touches the selection table
   * or syncs is_primary; the transactional wrappers or the caller must do that.
   */
  public override suspend fun insertEmailUnchecked(email: EmailRoomDataModel) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfEmailRoomDataModel.insert(_connection, email)
    }
  }

  /**
   * Plain insert of one phone number through its adapter, with the same write-transaction flags
   * and the same abort-on-conflict behaviour.
   */
  public override suspend fun insertPhoneNumberUnchecked(phoneNumber: PhoneNumberRoomDataModel) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfPhoneNumberRoomDataModel.insert(_connection, phoneNumber)
    }
  }

  /**
   * Plain insert of one card through its adapter. A constraint failure throws and leaves the card
   * table unchanged.
   */
  public override suspend fun insertCardUnchecked(card: CardRoomDataModel) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfCardRoomDataModel.insert(_connection, card)
    }
  }

  /**
   * Removes the email by id only. A selection row that still names this email is left in place, so
   * selectPrimaryEmailByProfileId returns null and list ordering falls back to creation time until
   * the selection is cleared or replaced.
   */
  public override suspend fun deleteEmail(email: EmailRoomDataModel) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfEmailRoomDataModel.handle(_connection, email)
    }
  }

  /**
   * Removes the phone number by id. The phone selection row, if it pointed here, stays until a
   * selection delete or upsert runs.
   */
  public override suspend fun deletePhoneNumber(phoneNumber: PhoneNumberRoomDataModel) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfPhoneNumberRoomDataModel.handle(_connection, phoneNumber)
    }
  }

  /**
   * Removes the card by id. The card selection row, if it pointed here, stays until a selection
   * delete or upsert runs.
   */
  public override suspend fun deleteCard(card: CardRoomDataModel) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfCardRoomDataModel.handle(_connection, card)
    }
  }

  /**
   * Whole-row update by id through the adapter. No selection change or flag sync is made here.
   */
  public override suspend fun updateEmailUnchecked(email: EmailRoomDataModel) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfEmailRoomDataModel.handle(_connection, email)
    }
  }

  /**
   * Whole-row phone number update by id. It does not re-sync primary flags.
   */
  public override suspend fun updatePhoneNumberUnchecked(phoneNumber: PhoneNumberRoomDataModel) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfPhoneNumberRoomDataModel.handle(_connection, phoneNumber)
    }
  }

  /**
   * Whole-row card update by id. It does not re-sync primary flags.
   */
  public override suspend fun updateCardUnchecked(card: CardRoomDataModel) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfCardRoomDataModel.handle(_connection, card)
    }
  }

  // The bodies below come from the DAO interface; each call runs in one transaction.
  public override suspend fun insertEmail(email: EmailRoomDataModel) {
    // super@ProfileContactRoomDao_Impl calls the interface's default body. A plain call to
    // insertEmail would reach this override again and recurse without end. Any exception thrown
    // inside that body rolls back every write it made in this transaction.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.insertEmail(email)
    }
  }

  public override suspend fun updateEmail(email: EmailRoomDataModel) {
    // Delegates to the interface's default updateEmail inside one transaction, so partial changes
    // are not kept if a later step throws.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.updateEmail(email)
    }
  }

  public override suspend fun updateEmail(
    id: String,
    emailAddress: String,
    isVerified: Long,
    isPrimary: Long,
    updatedAt: Long,
  ) {
    // Field-by-field overload of updateEmail. It runs its interface body in a transaction just as
    // the entity overload does.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.updateEmail(id, emailAddress, isVerified, isPrimary,
          updatedAt)
    }
  }

  public override suspend fun setPrimaryEmail(
    profileId: String,
    emailId: String,
    updatedAt: Long,
  ) {
    // Delegates the primary-email change to the interface body. Because the selection row and any
    // flag updates share one transaction, observers never see a half-applied switch.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.setPrimaryEmail(profileId, emailId, updatedAt)
    }
  }

  public override suspend fun upsertEmail(email: EmailRoomDataModel) {
    // Runs the interface's upsert logic atomically. The insert-or-update decision and any
    // follow-up writes commit together.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.upsertEmail(email)
    }
  }

  public override suspend fun insertPhoneNumber(phoneNumber: PhoneNumberRoomDataModel) {
    // Transactional wrapper for the interface's insertPhoneNumber body, using super@ for the same
    // recursion reason as insertEmail.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.insertPhoneNumber(phoneNumber)
    }
  }

  public override suspend fun updatePhoneNumber(phoneNumber: PhoneNumberRoomDataModel) {
    // Transactional wrapper for the interface's updatePhoneNumber body.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.updatePhoneNumber(phoneNumber)
    }
  }

  public override suspend fun updatePhoneNumber(
    id: String,
    phoneNumber: String,
    isPrimary: Long,
    updatedAt: Long,
  ) {
    // Field-by-field phone number update run through the interface body in one transaction.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.updatePhoneNumber(id, phoneNumber, isPrimary, updatedAt)
    }
  }

  public override suspend fun setPrimaryPhoneNumber(
    profileId: String,
    phoneNumberId: String,
    updatedAt: Long,
  ) {
    performInTransactionSuspending(__db) {
      // Changes the primary phone number through the interface body. Every step commits or rolls
      // back together.
      super@ProfileContactRoomDao_Impl.setPrimaryPhoneNumber(profileId, phoneNumberId, updatedAt)
    }
  }

  public override suspend fun upsertPhoneNumber(phoneNumber: PhoneNumberRoomDataModel) {
    performInTransactionSuspending(__db) {
      // Transactional wrapper for the interface's phone number upsert body.
      super@ProfileContactRoomDao_Impl.upsertPhoneNumber(phoneNumber)
    }
  }

  public override suspend fun insertCard(card: CardRoomDataModel) {
    // Transactional wrapper for the interface's insertCard body.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.insertCard(card)
    }
  }

  public override suspend fun updateCard(card: CardRoomDataModel) {
    // Transactional wrapper for the interface's updateCard body.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.updateCard(card)
    }
  }

  public override suspend fun updateCard(
    id: String,
    cardHolderName: String,
    encryptedCardNumber: String,
    expiryMonth: Long,
    expiryYear: Long,
    cardType: String,
    isPrimary: Long,
    updatedAt: Long,
  ) {
    // Field-by-field card update through the interface body, all inside one transaction.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.updateCard(id, cardHolderName, encryptedCardNumber,
          expiryMonth, expiryYear, cardType, isPrimary, updatedAt)
    }
  }

  public override suspend fun setPrimaryCard(
    profileId: String,
    cardId: String,
    updatedAt: Long,
  ) {
    // Changes the primary card through the interface body in one transaction.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.setPrimaryCard(profileId, cardId, updatedAt)
    }
  }

  public override suspend fun upsertCard(card: CardRoomDataModel) {
    // Transactional wrapper for the interface's card upsert body.
    performInTransactionSuspending(__db) {
      super@ProfileContactRoomDao_Impl.upsertCard(card)
    }
  }

  /**
   * Lists one profile's emails with the selected primary first and the rest by creation time.
   * Example: e1 created 100, e2 created 50, e3 created 200, with the selection naming e3. The CASE
   * gives e3 a 1 and the others 0, so the result is e3, e2, e1. Without a selection row, every
   * CASE is 0 and the order is purely by created_at.
   */
  public override suspend fun selectEmailsByProfileId(profileId: String): List<EmailRoomDataModel> {
    val _sql: String = """
        |
        |    SELECT e.*
        |    FROM email e
        |    LEFT JOIN profile_primary_email_selection s ON s.profile_id = e.profile_id
        |    WHERE e.profile_id = ?
        |    ORDER BY CASE WHEN s.email_id = e.id THEN 1 ELSE 0 END DESC, e.created_at ASC
        |    
        """.trimMargin()
    // The flags true, false ask for a read-only connection without a transaction. The value of the
    // block's last expression becomes the method's return value.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        // Looks up columns by name once, before stepping, so the mapping does not depend on the
        // column order of e.*. A missing column throws here rather than returning wrong data.
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
        val _cursorIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<EmailRoomDataModel> = mutableListOf()
        // Each step advances one row and returns false after the last one. A profile with no
        // emails therefore yields an empty list, not null.
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpEmailAddress: String = _stmt.getText(_cursorIndexOfEmailAddress)
          val _tmpIsVerified: Long = _stmt.getLong(_cursorIndexOfIsVerified)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result.add(EmailRoomDataModel(id = _tmpId, profileId = _tmpProfileId, emailAddress =
              _tmpEmailAddress, isVerified = _tmpIsVerified, isPrimary = _tmpIsPrimary,
              createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt))
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the same ordered list as selectEmailsByProfileId and re-runs the query when the email
   * table or the email selection table changes. Because the selection table is watched, changing
   * only the primary choice also produces a new emission.
   */
  public override fun  observeEmailsByProfileId(profileId: String): Flow<List<EmailRoomDataModel>>
      {
    return createFlow(__db, false, arrayOf("email", "profile_primary_email_selection")) {
     _connection ->
    val _sql: String = """
        |
        |    SELECT e.*
        |    FROM email e
        |    LEFT JOIN profile_primary_email_selection s ON s.profile_id = e.profile_id
        |    WHERE e.profile_id = ?
        |    ORDER BY CASE WHEN s.email_id = e.id THEN 1 ELSE 0 END DESC, e.created_at ASC
        |    
        """.trimMargin()
    // The statement is prepared afresh on every re-run of the flow and closed at the end of that
    // run, so no statement is held between emissions.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, profileId)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
      val _cursorIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
      val _cursorIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
      val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
      val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _result: MutableList<EmailRoomDataModel> = mutableListOf()
      // Rows are mapped one by one into a new list, so each emission is a separate list built from
      // the current table state.
      while (_stmt.step()) {
        val _item: EmailRoomDataModel
        val _tmpId: String
        _tmpId = _stmt.getText(_cursorIndexOfId)
        val _tmpProfileId: String
        _tmpProfileId = _stmt.getText(_cursorIndexOfProfileId)
        val _tmpEmailAddress: String
        _tmpEmailAddress = _stmt.getText(_cursorIndexOfEmailAddress)
        val _tmpIsVerified: Long
        val _tmp: Long
        _tmp = _stmt.getLong(_cursorIndexOfIsVerified)
        _tmpIsVerified = _tmp
        val _tmpIsPrimary: Long
        val _tmp_1: Long
        _tmp_1 = _stmt.getLong(_cursorIndexOfIsPrimary)
        _tmpIsPrimary = _tmp_1
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt)
        _item =
            EmailRoomDataModel(id = _tmpId, profileId = _tmpProfileId, emailAddress =
                _tmpEmailAddress, isVerified = _tmpIsVerified, isPrimary = _tmpIsPrimary,
                createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }
  }

  /**
   * Fetches the emails of several profiles with one query, grouped by profile_id, then primary
   * first, then by created_at within each group. Duplicate ids in the list do not duplicate rows,
   * because IN only tests membership.
   */
  public override suspend fun selectEmailsForProfiles(profileIds: List<String>):
      List<EmailRoomDataModel> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("    SELECT e.*")
    _stringBuilder.append("\n")
    _stringBuilder.append("    FROM email e")
    _stringBuilder.append("\n")
    _stringBuilder.append("    LEFT JOIN profile_primary_email_selection s ON s.profile_id = e.profile_id")
    _stringBuilder.append("\n")
    _stringBuilder.append("    WHERE e.profile_id IN (")
    val _inputSize: Int = profileIds.size
    // Appends one placeholder per id. For ["p1","p2","p3"] this gives IN (?,?,?). An empty list
    // gives IN (), which SQLite accepts and which matches nothing, so the result is an empty list.
    // A list longer than the SQLite build's host-parameter limit makes prepare throw.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    // Sorting by profile_id first keeps each profile's rows together. Within a group the ordering
    // matches selectEmailsByProfileId.
    _stringBuilder.append("    ORDER BY e.profile_id, CASE WHEN s.email_id = e.id THEN 1 ELSE 0 END DESC, e.created_at ASC")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the ids in list order to placeholders 1 to n. The counter starts at 1 because
        // SQLite parameter indexes are 1-based.
        for (_profileId in profileIds) {
          _stmt.bindText(_argIndex, _profileId)
          _argIndex++
        }
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
        val _cursorIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<EmailRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpEmailAddress: String = _stmt.getText(_cursorIndexOfEmailAddress)
          val _tmpIsVerified: Long = _stmt.getLong(_cursorIndexOfIsVerified)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result.add(EmailRoomDataModel(id = _tmpId, profileId = _tmpProfileId, emailAddress =
              _tmpEmailAddress, isVerified = _tmpIsVerified, isPrimary = _tmpIsPrimary,
              createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the whole email table with no WHERE and no ORDER BY, so row order is whatever SQLite
   * returns.
   */
  public override suspend fun selectAllEmails(): List<EmailRoomDataModel> {
    val _sql: String = "SELECT * FROM email"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
        val _cursorIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<EmailRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpEmailAddress: String = _stmt.getText(_cursorIndexOfEmailAddress)
          val _tmpIsVerified: Long = _stmt.getLong(_cursorIndexOfIsVerified)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result.add(EmailRoomDataModel(id = _tmpId, profileId = _tmpProfileId, emailAddress =
              _tmpEmailAddress, isVerified = _tmpIsVerified, isPrimary = _tmpIsPrimary,
              createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one email by id. It returns null when no row matches.
   */
  public override suspend fun selectEmailById(id: String): EmailRoomDataModel? {
    val _sql: String = "SELECT * FROM email WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
        val _cursorIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Steps once. A match fills the result from the first row, and no match leaves it null.
        // Any further rows are never read.
        val _result: EmailRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpEmailAddress: String = _stmt.getText(_cursorIndexOfEmailAddress)
          val _tmpIsVerified: Long = _stmt.getLong(_cursorIndexOfIsVerified)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result = EmailRoomDataModel(id = _tmpId, profileId = _tmpProfileId, emailAddress =
              _tmpEmailAddress, isVerified = _tmpIsVerified, isPrimary = _tmpIsPrimary,
              createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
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
   * Matches on the address across all profiles. There is no ORDER BY, so if several rows share the
   * address, the one returned is whichever SQLite produces first, and null means no profile has
   * it.
   */
  public override suspend fun selectEmailByAddress(emailAddress: String): EmailRoomDataModel? {
    val _sql: String = "SELECT * FROM email WHERE email_address = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, emailAddress)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
        val _cursorIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: EmailRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpEmailAddress: String = _stmt.getText(_cursorIndexOfEmailAddress)
          val _tmpIsVerified: Long = _stmt.getLong(_cursorIndexOfIsVerified)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result = EmailRoomDataModel(id = _tmpId, profileId = _tmpProfileId, emailAddress =
              _tmpEmailAddress, isVerified = _tmpIsVerified, isPrimary = _tmpIsPrimary,
              createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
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
   * Same address lookup restricted to one profile, so the same address under another profile is
   * not found.
   */
  public override suspend fun selectEmailByAddressForProfile(profileId: String,
      emailAddress: String): EmailRoomDataModel? {
    val _sql: String = "SELECT * FROM email WHERE profile_id = ? AND email_address = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        // The second placeholder takes the address. Swapping the bind order would search for the
        // profile id as an address.
        _argIndex = 2
        _stmt.bindText(_argIndex, emailAddress)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
        val _cursorIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: EmailRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpEmailAddress: String = _stmt.getText(_cursorIndexOfEmailAddress)
          val _tmpIsVerified: Long = _stmt.getLong(_cursorIndexOfIsVerified)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result = EmailRoomDataModel(id = _tmpId, profileId = _tmpProfileId, emailAddress =
              _tmpEmailAddress, isVerified = _tmpIsVerified, isPrimary = _tmpIsPrimary,
              createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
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
   * Returns the email named by the profile's selection row. The INNER JOIN needs both the profile
   * and the email id to match, so it returns null when there is no selection or when the selected
   * email was deleted or belongs to another profile. The stored is_primary value plays no part.
   */
  public override suspend fun selectPrimaryEmailByProfileId(profileId: String):
      EmailRoomDataModel? {
    val _sql: String = """
        |
        |    SELECT e.*
        |    FROM email e
        |    INNER JOIN profile_primary_email_selection s ON s.profile_id = e.profile_id AND s.email_id = e.id
        |    WHERE e.profile_id = ?
        |    LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfEmailAddress: Int = getColumnIndexOrThrow(_stmt, "email_address")
        val _cursorIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "is_verified")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: EmailRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpEmailAddress: String = _stmt.getText(_cursorIndexOfEmailAddress)
          val _tmpIsVerified: Long = _stmt.getLong(_cursorIndexOfIsVerified)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result = EmailRoomDataModel(id = _tmpId, profileId = _tmpProfileId, emailAddress =
              _tmpEmailAddress, isVerified = _tmpIsVerified, isPrimary = _tmpIsPrimary,
              createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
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
   * Lists one profile's phone numbers with the selected one first, then by created_at ascending.
   * Example: n1 created 30 and n2 created 10, with n1 selected, gives n1, n2. With no selection
   * the order is n2, n1.
   */
  public override suspend fun selectPhoneNumbersByProfileId(profileId: String):
      List<PhoneNumberRoomDataModel> {
    val _sql: String = """
        |
        |    SELECT p.*
        |    FROM phone_number p
        |    LEFT JOIN profile_primary_phone_number_selection s ON s.profile_id = p.profile_id
        |    WHERE p.profile_id = ?
        |    ORDER BY CASE WHEN s.phone_number_id = p.id THEN 1 ELSE 0 END DESC, p.created_at ASC
        |    
        """.trimMargin()
    // Read-only and without a transaction, like the email reads. The statement is closed in
    // finally.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PhoneNumberRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpPhoneNumber: String = _stmt.getText(_cursorIndexOfPhoneNumber)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result.add(PhoneNumberRoomDataModel(id = _tmpId, profileId = _tmpProfileId,
              phoneNumber = _tmpPhoneNumber, isPrimary = _tmpIsPrimary, createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of the ordered phone number list. It re-queries when phone_number or its selection table
   * changes, so switching the primary number alone re-emits.
   */
  public override fun  observePhoneNumbersByProfileId(profileId: String):
      Flow<List<PhoneNumberRoomDataModel>> {
    return createFlow(__db, false, arrayOf("phone_number", "profile_primary_phone_number_selection"))
        { _connection ->
    val _sql: String = """
        |
        |    SELECT p.*
        |    FROM phone_number p
        |    LEFT JOIN profile_primary_phone_number_selection s ON s.profile_id = p.profile_id
        |    WHERE p.profile_id = ?
        |    ORDER BY CASE WHEN s.phone_number_id = p.id THEN 1 ELSE 0 END DESC, p.created_at ASC
        |    
        """.trimMargin()
    // Prepared per flow run and closed in the finally below.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, profileId)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
      val _cursorIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
      val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
      val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _result: MutableList<PhoneNumberRoomDataModel> = mutableListOf()
      while (_stmt.step()) {
        val _item: PhoneNumberRoomDataModel
        val _tmpId: String
        _tmpId = _stmt.getText(_cursorIndexOfId)
        val _tmpProfileId: String
        _tmpProfileId = _stmt.getText(_cursorIndexOfProfileId)
        val _tmpPhoneNumber: String
        _tmpPhoneNumber = _stmt.getText(_cursorIndexOfPhoneNumber)
        val _tmpIsPrimary: Long
        val _tmp: Long
        _tmp = _stmt.getLong(_cursorIndexOfIsPrimary)
        _tmpIsPrimary = _tmp
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt)
        _item =
            PhoneNumberRoomDataModel(id = _tmpId, profileId = _tmpProfileId, phoneNumber =
                _tmpPhoneNumber, isPrimary = _tmpIsPrimary, createdAt = _tmpCreatedAt, updatedAt =
                _tmpUpdatedAt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }
  }

  /**
   * Batched phone number fetch for many profiles, built like the email version. An empty list
   * yields no rows, and ids are bound in list order from 1.
   */
  public override suspend fun selectPhoneNumbersForProfiles(profileIds: List<String>):
      List<PhoneNumberRoomDataModel> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("    SELECT p.*")
    _stringBuilder.append("\n")
    _stringBuilder.append("    FROM phone_number p")
    _stringBuilder.append("\n")
    _stringBuilder.append("    LEFT JOIN profile_primary_phone_number_selection s ON s.profile_id = p.profile_id")
    _stringBuilder.append("\n")
    _stringBuilder.append("    WHERE p.profile_id IN (")
    val _inputSize: Int = profileIds.size
    // For two ids this adds "?,?", which the loop below fills in the same order.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    // Groups rows by profile. Within each profile the selected number comes first, then the others
    // by created_at.
    _stringBuilder.append("    ORDER BY p.profile_id, CASE WHEN s.phone_number_id = p.id THEN 1 ELSE 0 END DESC, p.created_at ASC")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_profileId in profileIds) {
          _stmt.bindText(_argIndex, _profileId)
          _argIndex++
        }
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PhoneNumberRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpPhoneNumber: String = _stmt.getText(_cursorIndexOfPhoneNumber)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result.add(PhoneNumberRoomDataModel(id = _tmpId, profileId = _tmpProfileId,
              phoneNumber = _tmpPhoneNumber, isPrimary = _tmpIsPrimary, createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Whole phone_number table, unfiltered and unordered.
   */
  public override suspend fun selectAllPhoneNumbers(): List<PhoneNumberRoomDataModel> {
    val _sql: String = "SELECT * FROM phone_number"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<PhoneNumberRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpPhoneNumber: String = _stmt.getText(_cursorIndexOfPhoneNumber)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result.add(PhoneNumberRoomDataModel(id = _tmpId, profileId = _tmpProfileId,
              phoneNumber = _tmpPhoneNumber, isPrimary = _tmpIsPrimary, createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Single phone number by id, or null when absent.
   */
  public override suspend fun selectPhoneNumberById(id: String): PhoneNumberRoomDataModel? {
    val _sql: String = "SELECT * FROM phone_number WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: PhoneNumberRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpPhoneNumber: String = _stmt.getText(_cursorIndexOfPhoneNumber)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result = PhoneNumberRoomDataModel(id = _tmpId, profileId = _tmpProfileId,
              phoneNumber = _tmpPhoneNumber, isPrimary = _tmpIsPrimary, createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt)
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
   * Finds a number across all profiles. Without ORDER BY, a number stored for several profiles
   * returns whichever row comes first.
   */
  public override suspend fun selectPhoneNumberByNumber(phoneNumber: String):
      PhoneNumberRoomDataModel? {
    val _sql: String = "SELECT * FROM phone_number WHERE phone_number = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, phoneNumber)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: PhoneNumberRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpPhoneNumber: String = _stmt.getText(_cursorIndexOfPhoneNumber)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result = PhoneNumberRoomDataModel(id = _tmpId, profileId = _tmpProfileId,
              phoneNumber = _tmpPhoneNumber, isPrimary = _tmpIsPrimary, createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt)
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
   * Number lookup limited to one profile. Bind position 1 is the profile and position 2 is the
   * number.
   */
  public override suspend fun selectPhoneNumberByNumberForProfile(profileId: String,
      phoneNumber: String): PhoneNumberRoomDataModel? {
    val _sql: String = "SELECT * FROM phone_number WHERE profile_id = ? AND phone_number = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        _argIndex = 2
        _stmt.bindText(_argIndex, phoneNumber)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: PhoneNumberRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpPhoneNumber: String = _stmt.getText(_cursorIndexOfPhoneNumber)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result = PhoneNumberRoomDataModel(id = _tmpId, profileId = _tmpProfileId,
              phoneNumber = _tmpPhoneNumber, isPrimary = _tmpIsPrimary, createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt)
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
   * Returns the phone number the selection names for this profile, or null when there is no
   * selection or the named row is gone or belongs elsewhere.
   */
  public override suspend fun selectPrimaryPhoneNumberByProfileId(profileId: String):
      PhoneNumberRoomDataModel? {
    val _sql: String = """
        |
        |    SELECT p.*
        |    FROM phone_number p
        |    INNER JOIN profile_primary_phone_number_selection s ON s.profile_id = p.profile_id AND s.phone_number_id = p.id
        |    WHERE p.profile_id = ?
        |    LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: PhoneNumberRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpPhoneNumber: String = _stmt.getText(_cursorIndexOfPhoneNumber)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result = PhoneNumberRoomDataModel(id = _tmpId, profileId = _tmpProfileId,
              phoneNumber = _tmpPhoneNumber, isPrimary = _tmpIsPrimary, createdAt = _tmpCreatedAt,
              updatedAt = _tmpUpdatedAt)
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
   * Lists one profile's cards with the selected card first, then by created_at. Example: c1
   * created 5 and c2 created 9, with c2 selected, gives c2, c1. Without a selection the order is
   * c1, c2.
   */
  public override suspend fun selectCardsByProfileId(profileId: String): List<CardRoomDataModel> {
    val _sql: String = """
        |
        |    SELECT c.*
        |    FROM card c
        |    LEFT JOIN profile_primary_card_selection s ON s.profile_id = c.profile_id
        |    WHERE c.profile_id = ?
        |    ORDER BY CASE WHEN s.card_id = c.id THEN 1 ELSE 0 END DESC, c.created_at ASC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfCardHolderName: Int = getColumnIndexOrThrow(_stmt, "card_holder_name")
        // The encrypted number is read back as the stored text, and no decoding happens here.
        val _cursorIndexOfEncryptedCardNumber: Int = getColumnIndexOrThrow(_stmt,
            "encrypted_card_number")
        val _cursorIndexOfExpiryMonth: Int = getColumnIndexOrThrow(_stmt, "expiry_month")
        val _cursorIndexOfExpiryYear: Int = getColumnIndexOrThrow(_stmt, "expiry_year")
        val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_stmt, "card_type")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<CardRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpCardHolderName: String = _stmt.getText(_cursorIndexOfCardHolderName)
          val _tmpEncryptedCardNumber: String = _stmt.getText(_cursorIndexOfEncryptedCardNumber)
          val _tmpExpiryMonth: Long = _stmt.getLong(_cursorIndexOfExpiryMonth)
          val _tmpExpiryYear: Long = _stmt.getLong(_cursorIndexOfExpiryYear)
          val _tmpCardType: String = _stmt.getText(_cursorIndexOfCardType)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result.add(CardRoomDataModel(id = _tmpId, profileId = _tmpProfileId, cardHolderName =
              _tmpCardHolderName, encryptedCardNumber = _tmpEncryptedCardNumber, expiryMonth =
              _tmpExpiryMonth, expiryYear = _tmpExpiryYear, cardType = _tmpCardType, isPrimary =
              _tmpIsPrimary, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of the ordered card list. It watches both card and its selection table so that a primary
   * change re-emits.
   */
  public override fun  observeCardsByProfileId(profileId: String):
      Flow<List<CardRoomDataModel>> {
    return createFlow(__db, false, arrayOf("card", "profile_primary_card_selection")) { _connection
        ->
    val _sql: String = """
        |
        |    SELECT c.*
        |    FROM card c
        |    LEFT JOIN profile_primary_card_selection s ON s.profile_id = c.profile_id
        |    WHERE c.profile_id = ?
        |    ORDER BY CASE WHEN s.card_id = c.id THEN 1 ELSE 0 END DESC, c.created_at ASC
        |    
        """.trimMargin()
    // Prepared and closed within each run of the flow.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, profileId)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
      val _cursorIndexOfCardHolderName: Int = getColumnIndexOrThrow(_stmt, "card_holder_name")
      val _cursorIndexOfEncryptedCardNumber: Int = getColumnIndexOrThrow(_stmt,
          "encrypted_card_number")
      val _cursorIndexOfExpiryMonth: Int = getColumnIndexOrThrow(_stmt, "expiry_month")
      val _cursorIndexOfExpiryYear: Int = getColumnIndexOrThrow(_stmt, "expiry_year")
      val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_stmt, "card_type")
      val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
      val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _result: MutableList<CardRoomDataModel> = mutableListOf()
      while (_stmt.step()) {
        val _item: CardRoomDataModel
        val _tmpId: String
        _tmpId = _stmt.getText(_cursorIndexOfId)
        val _tmpProfileId: String
        _tmpProfileId = _stmt.getText(_cursorIndexOfProfileId)
        val _tmpCardHolderName: String
        _tmpCardHolderName = _stmt.getText(_cursorIndexOfCardHolderName)
        val _tmpEncryptedCardNumber: String
        _tmpEncryptedCardNumber = _stmt.getText(_cursorIndexOfEncryptedCardNumber)
        val _tmpExpiryMonth: Long
        _tmpExpiryMonth = _stmt.getLong(_cursorIndexOfExpiryMonth)
        val _tmpExpiryYear: Long
        _tmpExpiryYear = _stmt.getLong(_cursorIndexOfExpiryYear)
        val _tmpCardType: String
        _tmpCardType = _stmt.getText(_cursorIndexOfCardType)
        val _tmpIsPrimary: Long
        val _tmp: Long
        _tmp = _stmt.getLong(_cursorIndexOfIsPrimary)
        _tmpIsPrimary = _tmp
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt)
        _item =
            CardRoomDataModel(id = _tmpId, profileId = _tmpProfileId, cardHolderName =
                _tmpCardHolderName, encryptedCardNumber = _tmpEncryptedCardNumber, expiryMonth =
                _tmpExpiryMonth, expiryYear = _tmpExpiryYear, cardType = _tmpCardType, isPrimary =
                _tmpIsPrimary, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }
  }

  /**
   * Batched card fetch grouped by profile_id. An empty id list gives IN (), which returns no rows.
   */
  public override suspend fun selectCardsForProfiles(profileIds: List<String>):
      List<CardRoomDataModel> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("    SELECT c.*")
    _stringBuilder.append("\n")
    _stringBuilder.append("    FROM card c")
    _stringBuilder.append("\n")
    _stringBuilder.append("    LEFT JOIN profile_primary_card_selection s ON s.profile_id = c.profile_id")
    _stringBuilder.append("\n")
    _stringBuilder.append("    WHERE c.profile_id IN (")
    val _inputSize: Int = profileIds.size
    // One placeholder per profile id. Three ids produce "?,?,?".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ORDER BY c.profile_id, CASE WHEN s.card_id = c.id THEN 1 ELSE 0 END DESC, c.created_at ASC")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_profileId in profileIds) {
          _stmt.bindText(_argIndex, _profileId)
          _argIndex++
        }
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfCardHolderName: Int = getColumnIndexOrThrow(_stmt, "card_holder_name")
        val _cursorIndexOfEncryptedCardNumber: Int = getColumnIndexOrThrow(_stmt,
            "encrypted_card_number")
        val _cursorIndexOfExpiryMonth: Int = getColumnIndexOrThrow(_stmt, "expiry_month")
        val _cursorIndexOfExpiryYear: Int = getColumnIndexOrThrow(_stmt, "expiry_year")
        val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_stmt, "card_type")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<CardRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpCardHolderName: String = _stmt.getText(_cursorIndexOfCardHolderName)
          val _tmpEncryptedCardNumber: String = _stmt.getText(_cursorIndexOfEncryptedCardNumber)
          val _tmpExpiryMonth: Long = _stmt.getLong(_cursorIndexOfExpiryMonth)
          val _tmpExpiryYear: Long = _stmt.getLong(_cursorIndexOfExpiryYear)
          val _tmpCardType: String = _stmt.getText(_cursorIndexOfCardType)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result.add(CardRoomDataModel(id = _tmpId, profileId = _tmpProfileId, cardHolderName =
              _tmpCardHolderName, encryptedCardNumber = _tmpEncryptedCardNumber, expiryMonth =
              _tmpExpiryMonth, expiryYear = _tmpExpiryYear, cardType = _tmpCardType, isPrimary =
              _tmpIsPrimary, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Whole card table, unfiltered and unordered.
   */
  public override suspend fun selectAllCards(): List<CardRoomDataModel> {
    val _sql: String = "SELECT * FROM card"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfCardHolderName: Int = getColumnIndexOrThrow(_stmt, "card_holder_name")
        val _cursorIndexOfEncryptedCardNumber: Int = getColumnIndexOrThrow(_stmt,
            "encrypted_card_number")
        val _cursorIndexOfExpiryMonth: Int = getColumnIndexOrThrow(_stmt, "expiry_month")
        val _cursorIndexOfExpiryYear: Int = getColumnIndexOrThrow(_stmt, "expiry_year")
        val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_stmt, "card_type")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<CardRoomDataModel> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpCardHolderName: String = _stmt.getText(_cursorIndexOfCardHolderName)
          val _tmpEncryptedCardNumber: String = _stmt.getText(_cursorIndexOfEncryptedCardNumber)
          val _tmpExpiryMonth: Long = _stmt.getLong(_cursorIndexOfExpiryMonth)
          val _tmpExpiryYear: Long = _stmt.getLong(_cursorIndexOfExpiryYear)
          val _tmpCardType: String = _stmt.getText(_cursorIndexOfCardType)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result.add(CardRoomDataModel(id = _tmpId, profileId = _tmpProfileId, cardHolderName =
              _tmpCardHolderName, encryptedCardNumber = _tmpEncryptedCardNumber, expiryMonth =
              _tmpExpiryMonth, expiryYear = _tmpExpiryYear, cardType = _tmpCardType, isPrimary =
              _tmpIsPrimary, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Single card by id. It returns null when no row matches and reads only the first row.
   */
  public override suspend fun selectCardById(id: String): CardRoomDataModel? {
    val _sql: String = "SELECT * FROM card WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfCardHolderName: Int = getColumnIndexOrThrow(_stmt, "card_holder_name")
        val _cursorIndexOfEncryptedCardNumber: Int = getColumnIndexOrThrow(_stmt,
            "encrypted_card_number")
        val _cursorIndexOfExpiryMonth: Int = getColumnIndexOrThrow(_stmt, "expiry_month")
        val _cursorIndexOfExpiryYear: Int = getColumnIndexOrThrow(_stmt, "expiry_year")
        val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_stmt, "card_type")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: CardRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpCardHolderName: String = _stmt.getText(_cursorIndexOfCardHolderName)
          val _tmpEncryptedCardNumber: String = _stmt.getText(_cursorIndexOfEncryptedCardNumber)
          val _tmpExpiryMonth: Long = _stmt.getLong(_cursorIndexOfExpiryMonth)
          val _tmpExpiryYear: Long = _stmt.getLong(_cursorIndexOfExpiryYear)
          val _tmpCardType: String = _stmt.getText(_cursorIndexOfCardType)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result = CardRoomDataModel(id = _tmpId, profileId = _tmpProfileId, cardHolderName =
              _tmpCardHolderName, encryptedCardNumber = _tmpEncryptedCardNumber, expiryMonth =
              _tmpExpiryMonth, expiryYear = _tmpExpiryYear, cardType = _tmpCardType, isPrimary =
              _tmpIsPrimary, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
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
   * Card named by the profile's selection. The INNER JOIN makes it null when the selection is
   * missing, dangling or points to another profile's card.
   */
  public override suspend fun selectPrimaryCardByProfileId(profileId: String):
      CardRoomDataModel? {
    val _sql: String = """
        |
        |    SELECT c.*
        |    FROM card c
        |    INNER JOIN profile_primary_card_selection s ON s.profile_id = c.profile_id AND s.card_id = c.id
        |    WHERE c.profile_id = ?
        |    LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _cursorIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _cursorIndexOfCardHolderName: Int = getColumnIndexOrThrow(_stmt, "card_holder_name")
        val _cursorIndexOfEncryptedCardNumber: Int = getColumnIndexOrThrow(_stmt,
            "encrypted_card_number")
        val _cursorIndexOfExpiryMonth: Int = getColumnIndexOrThrow(_stmt, "expiry_month")
        val _cursorIndexOfExpiryYear: Int = getColumnIndexOrThrow(_stmt, "expiry_year")
        val _cursorIndexOfCardType: Int = getColumnIndexOrThrow(_stmt, "card_type")
        val _cursorIndexOfIsPrimary: Int = getColumnIndexOrThrow(_stmt, "is_primary")
        val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: CardRoomDataModel?
        if (_stmt.step()) {
          val _tmpId: String = _stmt.getText(_cursorIndexOfId)
          val _tmpProfileId: String = _stmt.getText(_cursorIndexOfProfileId)
          val _tmpCardHolderName: String = _stmt.getText(_cursorIndexOfCardHolderName)
          val _tmpEncryptedCardNumber: String = _stmt.getText(_cursorIndexOfEncryptedCardNumber)
          val _tmpExpiryMonth: Long = _stmt.getLong(_cursorIndexOfExpiryMonth)
          val _tmpExpiryYear: Long = _stmt.getLong(_cursorIndexOfExpiryYear)
          val _tmpCardType: String = _stmt.getText(_cursorIndexOfCardType)
          val _tmpIsPrimary: Long = _stmt.getLong(_cursorIndexOfIsPrimary)
          val _tmpCreatedAt: Long = _stmt.getLong(_cursorIndexOfCreatedAt)
          val _tmpUpdatedAt: Long = _stmt.getLong(_cursorIndexOfUpdatedAt)
          _result = CardRoomDataModel(id = _tmpId, profileId = _tmpProfileId, cardHolderName =
              _tmpCardHolderName, encryptedCardNumber = _tmpEncryptedCardNumber, expiryMonth =
              _tmpExpiryMonth, expiryYear = _tmpExpiryYear, cardType = _tmpCardType, isPrimary =
              _tmpIsPrimary, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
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
   * Updates four email columns by id and leaves profile_id and created_at as stored. A missing id
   * changes nothing. Changing is_primary here does not touch the selection table, so the two can
   * disagree until a sync runs.
   */
  public override suspend fun updateEmailById(
    id: String,
    emailAddress: String,
    isVerified: Long,
    isPrimary: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |    UPDATE email
        |    SET email_address = ?, is_verified = ?, is_primary = ?, updated_at = ?
        |    WHERE id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind order follows the SET list and then the WHERE. For id "e1", placeholders 1 to 4
        // take the new values and placeholder 5 takes "e1".
        _stmt.bindText(1, emailAddress)
        _stmt.bindLong(2, isVerified)
        _stmt.bindLong(3, isPrimary)
        _stmt.bindLong(4, updatedAt)
        _stmt.bindText(5, id)
        // One step runs the UPDATE to completion. Its boolean result is ignored because a write
        // returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the verification flag and updated_at of one email. If the id matches no row,
   * nothing changes.
   */
  public override suspend fun updateEmailVerificationStatus(
    id: String,
    isVerified: Long,
    updatedAt: Long,
  ) {
    val _sql: String = "UPDATE email SET is_verified = ?, updated_at = ? WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, isVerified)
        _stmt.bindLong(2, updatedAt)
        _stmt.bindText(3, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the profile's primary email. If the profile has no selection row one is inserted, and
   * otherwise email_id is replaced. Example: with p1 already naming e1, calling with e2 leaves one
   * row p1→e2. SQLite accepts ON CONFLICT(profile_id) only with a unique index on that column, so
   * each profile has at most one selection row.
   */
  public override suspend fun upsertPrimaryEmailSelection(profileId: String, emailId: String) {
    val _sql: String = """
        |
        |    INSERT INTO profile_primary_email_selection(profile_id, email_id)
        |    VALUES (?, ?)
        |    ON CONFLICT(profile_id) DO UPDATE SET
        |      email_id = excluded.email_id
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, emailId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the selection only when it still names this email. Example: if p1 points to e2, a call
   * with e1 deletes nothing and a call with e2 removes the row. This lets removing a non-primary
   * email leave the current choice alone.
   */
  public override suspend fun deletePrimaryEmailSelectionIfMatches(profileId: String, emailId: String) {
    val _sql: String = """
        |
        |    DELETE FROM profile_primary_email_selection
        |    WHERE profile_id = ? AND email_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, emailId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Copies the selection into is_primary for every email of the profile. The subquery yields the
   * selected id or NULL. Example: selection p1→e2 sets e2 to 1 and e1 and e3 to 0. Without a
   * selection, id = NULL is never true, so every row gets 0.
   */
  public override suspend fun syncEmailPrimaryFlags(profileId: String) {
    val _sql: String = """
        |
        |    UPDATE email
        |    SET is_primary = CASE
        |      WHEN id = (
        |        SELECT email_id
        |        FROM profile_primary_email_selection s
        |        WHERE s.profile_id = email.profile_id
        |      ) THEN 1
        |      ELSE 0
        |    END
        |    WHERE profile_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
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
   * Same flag copy, but it also sets updated_at on every email of the profile, including rows
   * whose flag did not change.
   */
  public override suspend fun syncEmailPrimaryFlagsWithUpdatedAt(profileId: String, updatedAt: Long)
      {
    val _sql: String = """
        |
        |    UPDATE email
        |    SET is_primary = CASE
        |      WHEN id = (
        |        SELECT email_id
        |        FROM profile_primary_email_selection s
        |        WHERE s.profile_id = email.profile_id
        |      ) THEN 1
        |      ELSE 0
        |    END,
        |    updated_at = ?
        |    WHERE profile_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // updated_at is placeholder 1 because it comes before the WHERE in the statement text. The
        // profile id is placeholder 2.
        _stmt.bindLong(1, updatedAt)
        _stmt.bindText(2, profileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one email by id and leaves any selection row pointing to it.
   */
  public override suspend fun deleteEmailById(id: String) {
    val _sql: String = "DELETE FROM email WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes several emails in one statement. An empty list builds IN () and deletes nothing. A
   * list longer than SQLite's parameter limit makes prepare throw.
   */
  public override suspend fun deleteEmailsByIds(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM email WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_id in ids) {
          _stmt.bindText(_argIndex, _id)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every email of one profile. The email selection row for that profile is not deleted.
   */
  public override suspend fun deleteAllEmailsByProfileId(profileId: String) {
    val _sql: String = "DELETE FROM email WHERE profile_id = ?"
    performSuspending(__db, false, true) { _connection ->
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
   * Inserts an email or, if the id already exists, overwrites every other column. created_at is
   * overwritten too: an existing row created at 100 and called with createdAt 300 ends at 300. The
   * id conflict target requires id to be unique, or the statement fails to prepare.
   */
  public override suspend fun upsertEmailById(
    id: String,
    profileId: String,
    emailAddress: String,
    isVerified: Long,
    isPrimary: Long,
    createdAt: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |    INSERT INTO email(id, profile_id, email_address, is_verified, is_primary, created_at, updated_at)
        |    VALUES (?, ?, ?, ?, ?, ?, ?)
        |    ON CONFLICT(id) DO UPDATE SET
        |      profile_id = excluded.profile_id,
        |      email_address = excluded.email_address,
        |      is_verified = excluded.is_verified,
        |      is_primary = excluded.is_primary,
        |      created_at = excluded.created_at,
        |      updated_at = excluded.updated_at
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.bindText(2, profileId)
        _stmt.bindText(3, emailAddress)
        _stmt.bindLong(4, isVerified)
        _stmt.bindLong(5, isPrimary)
        _stmt.bindLong(6, createdAt)
        _stmt.bindLong(7, updatedAt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the email table. The selection table is left as it is, so its rows may name emails
   * that no longer exist.
   */
  public override suspend fun deleteAllEmails() {
    val _sql: String = "DELETE FROM email"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Updates the number, primary flag and updated_at of one phone row by id. profile_id and
   * created_at are kept as stored.
   */
  public override suspend fun updatePhoneNumberById(
    id: String,
    phoneNumber: String,
    isPrimary: Long,
    updatedAt: Long,
  ) {
    val _sql: String =
        "UPDATE phone_number SET phone_number = ?, is_primary = ?, updated_at = ? WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, phoneNumber)
        _stmt.bindLong(2, isPrimary)
        _stmt.bindLong(3, updatedAt)
        _stmt.bindText(4, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts or replaces the profile's primary phone selection. The profile_id conflict target
   * keeps at most one row per profile, so a second call replaces the chosen id rather than adding
   * a row.
   */
  public override suspend fun upsertPrimaryPhoneNumberSelection(profileId: String,
      phoneNumberId: String) {
    val _sql: String = """
        |
        |    INSERT INTO profile_primary_phone_number_selection(profile_id, phone_number_id)
        |    VALUES (?, ?)
        |    ON CONFLICT(profile_id) DO UPDATE SET
        |      phone_number_id = excluded.phone_number_id
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, phoneNumberId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the phone selection only if it names this number. Otherwise it leaves the existing
   * choice.
   */
  public override suspend fun deletePrimaryPhoneNumberSelectionIfMatches(profileId: String,
      phoneNumberId: String) {
    val _sql: String = """
        |
        |    DELETE FROM profile_primary_phone_number_selection
        |    WHERE profile_id = ? AND phone_number_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, phoneNumberId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets is_primary to 1 for the selected phone number of the profile and to 0 for all others.
   * Every row gets 0 when there is no selection.
   */
  public override suspend fun syncPhoneNumberPrimaryFlags(profileId: String) {
    val _sql: String = """
        |
        |    UPDATE phone_number
        |    SET is_primary = CASE
        |      WHEN id = (
        |        SELECT phone_number_id
        |        FROM profile_primary_phone_number_selection s
        |        WHERE s.profile_id = phone_number.profile_id
        |      ) THEN 1
        |      ELSE 0
        |    END
        |    WHERE profile_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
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
   * Flag copy for phone numbers that also stamps updated_at on every number of the profile.
   */
  public override suspend
      fun syncPhoneNumberPrimaryFlagsWithUpdatedAt(profileId: String, updatedAt: Long) {
    val _sql: String = """
        |
        |    UPDATE phone_number
        |    SET is_primary = CASE
        |      WHEN id = (
        |        SELECT phone_number_id
        |        FROM profile_primary_phone_number_selection s
        |        WHERE s.profile_id = phone_number.profile_id
        |      ) THEN 1
        |      ELSE 0
        |    END,
        |    updated_at = ?
        |    WHERE profile_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The timestamp binds first because its placeholder precedes the WHERE profile_id
        // placeholder.
        _stmt.bindLong(1, updatedAt)
        _stmt.bindText(2, profileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one phone number by id. Its selection row, if any, stays.
   */
  public override suspend fun deletePhoneNumberById(id: String) {
    val _sql: String = "DELETE FROM phone_number WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Batch delete by id list. An empty list deletes nothing, and ids are bound from index 1 in list
   * order.
   */
  public override suspend fun deletePhoneNumbersByIds(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM phone_number WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_id in ids) {
          _stmt.bindText(_argIndex, _id)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all phone numbers of one profile without touching the phone selection table.
   */
  public override suspend fun deleteAllPhoneNumbersByProfileId(profileId: String) {
    val _sql: String = "DELETE FROM phone_number WHERE profile_id = ?"
    performSuspending(__db, false, true) { _connection ->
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
   * Phone upsert keyed by id. On a conflict all other columns, created_at included, take the
   * passed values.
   */
  public override suspend fun upsertPhoneNumberById(
    id: String,
    profileId: String,
    phoneNumber: String,
    isPrimary: Long,
    createdAt: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |    INSERT INTO phone_number(id, profile_id, phone_number, is_primary, created_at, updated_at)
        |    VALUES (?, ?, ?, ?, ?, ?)
        |    ON CONFLICT(id) DO UPDATE SET
        |      profile_id = excluded.profile_id,
        |      phone_number = excluded.phone_number,
        |      is_primary = excluded.is_primary,
        |      created_at = excluded.created_at,
        |      updated_at = excluded.updated_at
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.bindText(2, profileId)
        _stmt.bindText(3, phoneNumber)
        _stmt.bindLong(4, isPrimary)
        _stmt.bindLong(5, createdAt)
        _stmt.bindLong(6, updatedAt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the phone_number table. The selection rows remain.
   */
  public override suspend fun deleteAllPhoneNumbers() {
    val _sql: String = "DELETE FROM phone_number"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Updates seven card columns by id. profile_id and created_at are not changed, and an unknown id
   * updates nothing.
   */
  public override suspend fun updateCardById(
    id: String,
    cardHolderName: String,
    encryptedCardNumber: String,
    expiryMonth: Long,
    expiryYear: Long,
    cardType: String,
    isPrimary: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |    UPDATE card
        |    SET card_holder_name = ?,
        |      encrypted_card_number = ?,
        |      expiry_month = ?,
        |      expiry_year = ?,
        |      card_type = ?,
        |      is_primary = ?,
        |      updated_at = ?
        |    WHERE id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The holder name and encrypted number bind first, matching the SET order. The id binds
        // last at position 8 for the WHERE.
        _stmt.bindText(1, cardHolderName)
        _stmt.bindText(2, encryptedCardNumber)
        _stmt.bindLong(3, expiryMonth)
        _stmt.bindLong(4, expiryYear)
        _stmt.bindText(5, cardType)
        _stmt.bindLong(6, isPrimary)
        _stmt.bindLong(7, updatedAt)
        _stmt.bindText(8, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts or replaces the profile's primary card selection, keeping one row per profile through
   * the profile_id conflict target.
   */
  public override suspend fun upsertPrimaryCardSelection(profileId: String, cardId: String) {
    val _sql: String = """
        |
        |    INSERT INTO profile_primary_card_selection(profile_id, card_id)
        |    VALUES (?, ?)
        |    ON CONFLICT(profile_id) DO UPDATE SET
        |      card_id = excluded.card_id
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, cardId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the card selection only if it names this card, so other profiles and other choices stay
   * intact.
   */
  public override suspend fun deletePrimaryCardSelectionIfMatches(profileId: String, cardId: String) {
    val _sql: String = """
        |
        |    DELETE FROM profile_primary_card_selection
        |    WHERE profile_id = ? AND card_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, profileId)
        _stmt.bindText(2, cardId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Copies the card selection into is_primary. The selected card gets 1 and the profile's other
   * cards get 0, and all get 0 without a selection.
   */
  public override suspend fun syncCardPrimaryFlags(profileId: String) {
    val _sql: String = """
        |
        |    UPDATE card
        |    SET is_primary = CASE
        |      WHEN id = (
        |        SELECT card_id
        |        FROM profile_primary_card_selection s
        |        WHERE s.profile_id = card.profile_id
        |      ) THEN 1
        |      ELSE 0
        |    END
        |    WHERE profile_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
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
   * Card flag copy that also stamps updated_at on every card of the profile.
   */
  public override suspend fun syncCardPrimaryFlagsWithUpdatedAt(profileId: String, updatedAt: Long) {
    val _sql: String = """
        |
        |    UPDATE card
        |    SET is_primary = CASE
        |      WHEN id = (
        |        SELECT card_id
        |        FROM profile_primary_card_selection s
        |        WHERE s.profile_id = card.profile_id
        |      ) THEN 1
        |      ELSE 0
        |    END,
        |    updated_at = ?
        |    WHERE profile_id = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, updatedAt)
        _stmt.bindText(2, profileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one card by id. A selection still naming it is left in place.
   */
  public override suspend fun deleteCardById(id: String) {
    val _sql: String = "DELETE FROM card WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes all cards of one profile and leaves the card selection row.
   */
  public override suspend fun deleteAllCardsByProfileId(profileId: String) {
    val _sql: String = "DELETE FROM card WHERE profile_id = ?"
    performSuspending(__db, false, true) { _connection ->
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
   * Card upsert keyed by id. On a conflict the ten passed values replace the stored ones,
   * created_at included.
   */
  public override suspend fun upsertCardById(
    id: String,
    profileId: String,
    cardHolderName: String,
    encryptedCardNumber: String,
    expiryMonth: Long,
    expiryYear: Long,
    cardType: String,
    isPrimary: Long,
    createdAt: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |    INSERT INTO card(
        |      id,
        |      profile_id,
        |      card_holder_name,
        |      encrypted_card_number,
        |      expiry_month,
        |      expiry_year,
        |      card_type,
        |      is_primary,
        |      created_at,
        |      updated_at
        |    )
        |    VALUES (
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?,
        |      ?
        |    )
        |    ON CONFLICT(id) DO UPDATE SET
        |      profile_id = excluded.profile_id,
        |      card_holder_name = excluded.card_holder_name,
        |      encrypted_card_number = excluded.encrypted_card_number,
        |      expiry_month = excluded.expiry_month,
        |      expiry_year = excluded.expiry_year,
        |      card_type = excluded.card_type,
        |      is_primary = excluded.is_primary,
        |      created_at = excluded.created_at,
        |      updated_at = excluded.updated_at
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions 1 to 10 follow the INSERT column list. The DO UPDATE clause reads the same
        // values through excluded, so they need no second bind.
        _stmt.bindText(1, id)
        _stmt.bindText(2, profileId)
        _stmt.bindText(3, cardHolderName)
        _stmt.bindText(4, encryptedCardNumber)
        _stmt.bindLong(5, expiryMonth)
        _stmt.bindLong(6, expiryYear)
        _stmt.bindText(7, cardType)
        _stmt.bindLong(8, isPrimary)
        _stmt.bindLong(9, createdAt)
        _stmt.bindLong(10, updatedAt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the card table. The card selection rows remain.
   */
  public override suspend fun deleteAllCards() {
    val _sql: String = "DELETE FROM card"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no type converters, since every column here is read and written directly as text or
   * integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
