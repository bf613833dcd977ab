/*
 * Implements the profile aggregate reads over a RoomDatabase. Each single read passes its SQL and
 * argument to a connection extension of the same name that maps the rows. The four aggregate
 * methods run the interface's default bodies inside performInTransactionSuspending, and those
 * bodies call back into the single reads here. Lists are ordered so that the row named by a
 * selection table comes first.
 */
package com.dalvifen.core.`data`.db.room.dao

import androidx.room3.RoomDatabase
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import com.dalvifen.core.`data`.db.room.datamodel.AccountRoomDataModel
import com.dalvifen.core.`data`.db.room.datamodel.CardRoomDataModel
import com.dalvifen.core.`data`.db.room.datamodel.EmailRoomDataModel
import com.dalvifen.core.`data`.db.room.datamodel.PhoneNumberRoomDataModel
import com.dalvifen.core.`data`.db.room.datamodel.ProfileRoomDataModel
import com.dalvifen.core.`data`.db.room.datamodel.UserRoomDataModel
import com.dalvifen.core.`data`.db.room.model.ProfileAccountRoomAggregate
import com.dalvifen.core.`data`.db.room.model.ProfileRoomAggregate
import com.dalvifen.core.`data`.db.room.model.UserEmailsRoomAggregate
import kotlin.reflect.KClass

/**
 * Reads run on a read-only connection; the interface's aggregate methods run in one transaction
 * so all their lists come from one snapshot. Row mapping is in the Select*.kt statement files.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ProfileAggregateRoomDao_Impl(
  private val __db: RoomDatabase,
) : ProfileAggregateRoomDao {
  /**
   * Null when no profile has this id.
   */
  public override suspend fun selectProfileById(profileId: String): ProfileRoomDataModel? {
    val _sql: String = "SELECT * FROM profile WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.selectProfileById(_sql, profileId)
    }
  }

  public override suspend fun selectProfilesByAccountId(accountId: String): List<ProfileRoomDataModel> {
    // Rows are ordered by account_default_profile_selection, not by the is_default column.
    // Example: profiles a (created 10), b (20) and c (30) with b selected come back as b, c, a.
    // With no selection row, the CASE is 0 for every row, so the order is newest first. trimMargin
    // strips the "|" margins before the SQL is run.
    val _sql: String = """
        |
        |    SELECT
        |      p.id, p.account_id, p.name, p.first_name, p.last_name, p.gender, p.date_of_birth,
        |      p.avatar_path, p.avatar_url, p.kyc_status, p.is_default, p.created_at, p.updated_at
        |    FROM profile p
        |    LEFT JOIN account_default_profile_selection s ON s.account_id = p.account_id
        |    WHERE p.account_id = ?
        |    ORDER BY CASE WHEN s.profile_id = p.id THEN 1 ELSE 0 END DESC, p.created_at DESC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      _connection.selectProfilesByAccountId(_sql, accountId)
    }
  }

  public override suspend fun selectAccountById(accountId: String): AccountRoomDataModel? {
    // Reads account.active_profile_id straight from the column, not through the selection table
    // that AccountUserRoomDao's reads prefer.
    val _sql: String = "SELECT * FROM account WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.selectAccountById(_sql, accountId)
    }
  }

  public override suspend fun selectUserById(userId: String): UserRoomDataModel? {
    val _sql: String = "SELECT * FROM `user` WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.selectUserById(_sql, userId)
    }
  }

  public override suspend fun selectEmailsByProfileId(profileId: String): List<EmailRoomDataModel> {
    // The selected primary email comes first, then the rest oldest first; this is the opposite of
    // the newest-first profile order. Example: emails x (created 5) and y (7) with y primary give
    // y, x; with no primary selection they give x, y.
    val _sql: String = """
        |
        |    SELECT e.id, e.profile_id, e.email_address, e.is_verified, e.is_primary, e.created_at, e.updated_at
        |    FROM email e
        |    LEFT JOIN profile_primary_email_selection s ON s.profile_id = e.profile_id
        |    WHERE e.profile_id = ?
        |    ORDER BY CASE WHEN s.email_id = e.id THEN 1 ELSE 0 END DESC, e.created_at ASC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      _connection.selectEmailsByProfileId(_sql, profileId)
    }
  }

  public override suspend fun selectPhoneNumbersByProfileId(profileId: String): List<PhoneNumberRoomDataModel> {
    // Same order as the emails: the selected primary number first, then oldest first.
    val _sql: String = """
        |
        |    SELECT p.id, p.profile_id, p.phone_number, p.is_primary, p.created_at, p.updated_at
        |    FROM phone_number p
        |    LEFT JOIN profile_primary_phone_number_selection s ON s.profile_id = p.profile_id
        |    WHERE p.profile_id = ?
        |    ORDER BY CASE WHEN s.phone_number_id = p.id THEN 1 ELSE 0 END DESC, p.created_at ASC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      _connection.selectPhoneNumbersByProfileId(_sql, profileId)
    }
  }

  public override suspend fun selectCardsByProfileId(profileId: String): List<CardRoomDataModel> {
    // Same order as the emails: the selected primary card first, then oldest first.
    val _sql: String = """
        |
        |    SELECT c.id, c.profile_id, c.card_holder_name, c.encrypted_card_number, c.expiry_month,
        |      c.expiry_year, c.card_type, c.is_primary, c.created_at, c.updated_at
        |    FROM card c
        |    LEFT JOIN profile_primary_card_selection s ON s.profile_id = c.profile_id
        |    WHERE c.profile_id = ?
        |    ORDER BY CASE WHEN s.card_id = c.id THEN 1 ELSE 0 END DESC, c.created_at ASC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      _connection.selectCardsByProfileId(_sql, profileId)
    }
  }

  /**
   * Calls the interface's default body, so its several reads all see one snapshot.
   */
  public override suspend fun selectProfileAggregate(profileId: String): ProfileRoomAggregate? = performInTransactionSuspending(__db) {
    super@ProfileAggregateRoomDao_Impl.selectProfileAggregate(profileId)
  }

  public override suspend fun selectProfileAggregatesByAccountId(accountId: String): List<ProfileRoomAggregate> = performInTransactionSuspending(__db) {
    super@ProfileAggregateRoomDao_Impl.selectProfileAggregatesByAccountId(accountId)
  }

  /**
   * Also runs the default body in one transaction, so the profile and its account are read
   * together.
   */
  public override suspend fun selectProfileAccountAggregate(profileId: String): ProfileAccountRoomAggregate? = performInTransactionSuspending(__db) {
    super@ProfileAggregateRoomDao_Impl.selectProfileAccountAggregate(profileId)
  }

  /**
   * Also runs the default body in one transaction, so the user and the emails are read together.
   */
  public override suspend fun selectUserWithEmails(userId: String): UserEmailsRoomAggregate? = performInTransactionSuspending(__db) {
    super@ProfileAggregateRoomDao_Impl.selectUserWithEmails(userId)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
