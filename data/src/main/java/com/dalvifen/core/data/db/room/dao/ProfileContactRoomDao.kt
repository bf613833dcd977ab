/*
 * Stores a profile's emails, phone numbers and cards in Room and keeps at most one primary item of
 * each kind per profile. For each kind, a selection table keyed by profile id holds the chosen
 * primary id. The is_primary column on the item rows is a copy that the sync queries rewrite from
 * that selection. The @Transaction default methods write the row, then set or clear the selection,
 * then resync the flags, so all three steps commit or roll back together. The list queries return
 * the selected item first and the rest by created_at.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.Dao
import androidx.room3.Delete
import androidx.room3.Insert
import androidx.room3.Query
import androidx.room3.Transaction
import androidx.room3.Update

import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel

import kotlinx.coroutines.flow.Flow

/**
 * Room generates the SQL for the annotated members, and the default methods chain those calls
 * without holding any state of their own.
 */
@Dao
interface ProfileContactRoomDao {
    /**
     * The LEFT JOIN keeps every email even when the profile has no selection row. In that case
     * s.email_id is NULL, the CASE gives 0 for every row, and the order falls back to created_at.
     * The selection upsert conflicts on profile_id, so the join matches at most one row and never
     * duplicates an email. For example, A created at 10 and B created at 20, with B selected, come
     * back as B then A.
     */
    @Query(
        """
        SELECT e.*
        FROM email e
        LEFT JOIN profile_primary_email_selection s ON s.profile_id = e.profile_id
        WHERE e.profile_id = :profileId
        ORDER BY CASE WHEN s.email_id = e.id THEN 1 ELSE 0 END DESC, e.created_at ASC
        """,
    )
    suspend fun selectEmailsByProfileId(profileId: String): List<EmailRoomDataModel>

    /**
     * Uses the same ordering as the suspend lookup but returns a Flow. Room re-runs the query when
     * the email or selection table changes, so picking a new primary reorders the emitted list.
     */
    @Query(
        """
        SELECT e.*
        FROM email e
        LEFT JOIN profile_primary_email_selection s ON s.profile_id = e.profile_id
        WHERE e.profile_id = :profileId
        ORDER BY CASE WHEN s.email_id = e.id THEN 1 ELSE 0 END DESC, e.created_at ASC
        """,
    )
    fun observeEmailsByProfileId(profileId: String): Flow<List<EmailRoomDataModel>>

    /**
     * Sorting by profile_id first keeps each profile's emails together. Within each group the
     * selected email comes first, then the rest by created_at. Ids with no emails contribute no
     * rows.
     */
    @Query(
        """
        SELECT e.*
        FROM email e
        LEFT JOIN profile_primary_email_selection s ON s.profile_id = e.profile_id
        WHERE e.profile_id IN (:profileIds)
        ORDER BY e.profile_id, CASE WHEN s.email_id = e.id THEN 1 ELSE 0 END DESC, e.created_at ASC
        """,
    )
    suspend fun selectEmailsForProfiles(profileIds: List<String>): List<EmailRoomDataModel>

    /**
     * Returns an empty list without querying when no ids are given, so callers never run the IN
     * (:profileIds) query with an empty list.
     */
    suspend fun selectEmailsForProfilesOrEmpty(profileIds: List<String>): List<EmailRoomDataModel> {
        return if (profileIds.isEmpty()) {
            emptyList()
        } else {
            selectEmailsForProfiles(profileIds)
        }
    }

    /**
     * The INNER JOIN must match both the profile and the email id in the selection. The result is
     * null when the profile has no selection or the selected id is not one of this profile's
     * emails, whatever is_primary holds on the rows.
     */
    @Query(
        """
        SELECT e.*
        FROM email e
        INNER JOIN profile_primary_email_selection s ON s.profile_id = e.profile_id AND s.email_id = e.id
        WHERE e.profile_id = :profileId
        LIMIT 1
        """,
    )
    suspend fun selectPrimaryEmailByProfileId(profileId: String): EmailRoomDataModel?

    @Query("SELECT * FROM email")
    suspend fun selectAllEmails(): List<EmailRoomDataModel>

    @Query("SELECT * FROM email WHERE id = :id")
    suspend fun selectEmailById(id: String): EmailRoomDataModel?

    @Query("SELECT * FROM email WHERE email_address = :emailAddress")
    suspend fun selectEmailByAddress(emailAddress: String): EmailRoomDataModel?

    @Query("SELECT * FROM email WHERE profile_id = :profileId AND email_address = :emailAddress")
    suspend fun selectEmailByAddressForProfile(
        profileId: String,
        emailAddress: String,
    ): EmailRoomDataModel?

    @Insert
    suspend fun insertEmailUnchecked(email: EmailRoomDataModel)

    /**
     * Inserts an email and, when it is flagged primary, makes it the profile's selection. For
     * example, profile P has primary A and C is inserted with isPrimary 1: the selection moves to
     * C, and the sync leaves C at 1 and A at 0.
     */
    @Transaction
    suspend fun insertEmail(email: EmailRoomDataModel) {
        // Room's @Insert defaults to aborting on conflict, so a duplicate id throws here and the
        // transaction undoes everything before any selection change.
        insertEmailUnchecked(email)
        // No delete branch is needed here, because a freshly inserted id cannot already be the
        // selected one.
        if (email.isPrimary == 1L) upsertPrimaryEmailSelection(email.profileId, email.id)
        // Rewrites every flag in the profile from the selection, so an incoming flag other than 1
        // ends as 0 and the former primary drops to 0.
        syncEmailPrimaryFlags(email.profileId)
    }

    @Update
    suspend fun updateEmailUnchecked(email: EmailRoomDataModel)

    @Transaction
    suspend fun updateEmail(email: EmailRoomDataModel) {
        updateEmailUnchecked(email)
        if (email.isPrimary == 1L) {
            upsertPrimaryEmailSelection(email.profileId, email.id)
        } else {
            // Clearing the flag on the selected email removes the selection, which leaves the
            // profile with no primary. The sync subquery then yields NULL, id = NULL is never
            // true, and every flag becomes 0. Clearing it on any other email deletes nothing.
            deletePrimaryEmailSelectionIfMatches(email.profileId, email.id)
        }
        syncEmailPrimaryFlags(email.profileId)
    }

    @Query(
        """
        UPDATE email
        SET email_address = :emailAddress, is_verified = :isVerified, is_primary = :isPrimary, updated_at = :updatedAt
        WHERE id = :id
        """,
    )
    /**
     * Sets address, verification, flag and timestamp for one id. It runs no sync and does not
     * change profile_id.
     */
    suspend fun updateEmailById(
        id: String,
        emailAddress: String,
        isVerified: Long,
        isPrimary: Long,
        updatedAt: Long,
    )

    /**
     * The column-level overload is not given the profile, so it reads the row back after the
     * update to learn which profile's selection and flags to adjust.
     */
    @Transaction
    suspend fun updateEmail(
        id: String,
        emailAddress: String,
        isVerified: Long,
        isPrimary: Long,
        updatedAt: Long,
    ) {
        updateEmailById(
            id = id,
            emailAddress = emailAddress,
            isVerified = isVerified,
            isPrimary = isPrimary,
            updatedAt = updatedAt,
        )
        // When no email has this id, the update changed nothing and the method returns before any
        // selection write or sync.
        val updated = selectEmailById(id) ?: return
        if (isPrimary == 1L) {
            upsertPrimaryEmailSelection(updated.profileId, updated.id)
        } else {
            deletePrimaryEmailSelectionIfMatches(updated.profileId, updated.id)
        }
        syncEmailPrimaryFlags(updated.profileId)
    }

    /**
     * Touches neither the primary flag nor profile membership, so it needs no selection change or
     * sync.
     */
    @Query("UPDATE email SET is_verified = :isVerified, updated_at = :updatedAt WHERE id = :id")
    suspend fun updateEmailVerificationStatus(id: String, isVerified: Long, updatedAt: Long)

    /**
     * Points the profile's selection at emailId and stamps updatedAt on every email in the
     * profile, not only the rows whose flag changes. The id is not checked against the email
     * table; when no email of this profile has it, every flag there ends at 0.
     */
    @Transaction
    suspend fun setPrimaryEmail(profileId: String, emailId: String, updatedAt: Long) {
        upsertPrimaryEmailSelection(profileId, emailId)
        syncEmailPrimaryFlagsWithUpdatedAt(profileId, updatedAt)
    }

    /**
     * The ON CONFLICT(profile_id) clause needs a unique key on profile_id. A second call for the
     * same profile replaces email_id instead of adding a row, which keeps at most one selection
     * per profile.
     */
    @Query(
        """
        INSERT INTO profile_primary_email_selection(profile_id, email_id)
        VALUES (:profileId, :emailId)
        ON CONFLICT(profile_id) DO UPDATE SET
          email_id = excluded.email_id
        """,
    )
    suspend fun upsertPrimaryEmailSelection(profileId: String, emailId: String)

    /**
     * Deletes only while the selection still points at this email, so un-flagging a non-primary
     * email cannot clear another email's primary status.
     */
    @Query(
        """
        DELETE FROM profile_primary_email_selection
        WHERE profile_id = :profileId AND email_id = :emailId
        """,
    )
    suspend fun deletePrimaryEmailSelectionIfMatches(profileId: String, emailId: String)

    /**
     * The correlated subquery looks up the selection for each row's own profile. The matching id
     * gets 1 and every other row gets 0, and all rows get 0 when the profile has no selection.
     * Only rows of the given profile are rewritten.
     */
    @Query(
        """
        UPDATE email
        SET is_primary = CASE
          WHEN id = (
            SELECT email_id
            FROM profile_primary_email_selection s
            WHERE s.profile_id = email.profile_id
          ) THEN 1
          ELSE 0
        END
        WHERE profile_id = :profileId
        """,
    )
    suspend fun syncEmailPrimaryFlags(profileId: String)

    /**
     * Runs the same flag rewrite as the plain sync and also sets updated_at on every email of the
     * profile.
     */
    @Query(
        """
        UPDATE email
        SET is_primary = CASE
          WHEN id = (
            SELECT email_id
            FROM profile_primary_email_selection s
            WHERE s.profile_id = email.profile_id
          ) THEN 1
          ELSE 0
        END,
        updated_at = :updatedAt
        WHERE profile_id = :profileId
        """,
    )
    suspend fun syncEmailPrimaryFlagsWithUpdatedAt(profileId: String, updatedAt: Long)

    /**
     * This and the following email deletes issue no statement against the selection table and run
     * no flag sync.
     */
    @Delete
    suspend fun deleteEmail(email: EmailRoomDataModel)

    @Query("DELETE FROM email WHERE id = :id")
    suspend fun deleteEmailById(id: String)

    @Query("DELETE FROM email WHERE id IN (:ids)")
    suspend fun deleteEmailsByIds(ids: List<String>)

    @Query("DELETE FROM email WHERE profile_id = :profileId")
    suspend fun deleteAllEmailsByProfileId(profileId: String)

    /**
     * Writes the email by id, whether or not it already exists, then sets or clears the selection
     * and syncs. Selection and sync act only on the profileId in the incoming model.
     */
    @Transaction
    suspend fun upsertEmail(email: EmailRoomDataModel) {
        upsertEmailById(
            id = email.id,
            profileId = email.profileId,
            emailAddress = email.emailAddress,
            isVerified = email.isVerified,
            isPrimary = email.isPrimary,
            createdAt = email.createdAt,
            updatedAt = email.updatedAt,
        )
        if (email.isPrimary == 1L) {
            upsertPrimaryEmailSelection(email.profileId, email.id)
        } else {
            deletePrimaryEmailSelectionIfMatches(email.profileId, email.id)
        }
        syncEmailPrimaryFlags(email.profileId)
    }

    /**
     * On an existing id every column is overwritten from the arguments, including profile_id and
     * created_at. A single statement covers both the new-row and existing-row cases.
     */
    @Query(
        """
        INSERT INTO email(id, profile_id, email_address, is_verified, is_primary, created_at, updated_at)
        VALUES (:id, :profileId, :emailAddress, :isVerified, :isPrimary, :createdAt, :updatedAt)
        ON CONFLICT(id) DO UPDATE SET
          profile_id = excluded.profile_id,
          email_address = excluded.email_address,
          is_verified = excluded.is_verified,
          is_primary = excluded.is_primary,
          created_at = excluded.created_at,
          updated_at = excluded.updated_at
        """,
    )
    suspend fun upsertEmailById(
        id: String,
        profileId: String,
        emailAddress: String,
        isVerified: Long,
        isPrimary: Long,
        createdAt: Long,
        updatedAt: Long,
    )

    /**
     * Empties only the email table; the selection rows are left as they are by this query.
     */
    @Query("DELETE FROM email")
    suspend fun deleteAllEmails()

    /**
     * Orders phone numbers the same way as the email list: the selected number first, then by
     * created_at. With no selection row, the order is by created_at alone.
     */
    @Query(
        """
        SELECT p.*
        FROM phone_number p
        LEFT JOIN profile_primary_phone_number_selection s ON s.profile_id = p.profile_id
        WHERE p.profile_id = :profileId
        ORDER BY CASE WHEN s.phone_number_id = p.id THEN 1 ELSE 0 END DESC, p.created_at ASC
        """,
    )
    suspend fun selectPhoneNumbersByProfileId(profileId: String): List<PhoneNumberRoomDataModel>

    @Query(
        """
        SELECT p.*
        FROM phone_number p
        LEFT JOIN profile_primary_phone_number_selection s ON s.profile_id = p.profile_id
        WHERE p.profile_id = :profileId
        ORDER BY CASE WHEN s.phone_number_id = p.id THEN 1 ELSE 0 END DESC, p.created_at ASC
        """,
    )
    /**
     * Room re-emits this Flow when phone_number or its selection table changes.
     */
    fun observePhoneNumbersByProfileId(profileId: String): Flow<List<PhoneNumberRoomDataModel>>

    /**
     * Groups by profile_id, then lists the selected number first within each group.
     */
    @Query(
        """
        SELECT p.*
        FROM phone_number p
        LEFT JOIN profile_primary_phone_number_selection s ON s.profile_id = p.profile_id
        WHERE p.profile_id IN (:profileIds)
        ORDER BY p.profile_id, CASE WHEN s.phone_number_id = p.id THEN 1 ELSE 0 END DESC, p.created_at ASC
        """,
    )
    suspend fun selectPhoneNumbersForProfiles(profileIds: List<String>): List<PhoneNumberRoomDataModel>

    /**
     * Skips the query and returns an empty list when no profile ids are given.
     */
    suspend fun selectPhoneNumbersForProfilesOrEmpty(profileIds: List<String>): List<PhoneNumberRoomDataModel> {
        return if (profileIds.isEmpty()) {
            emptyList()
        } else {
            selectPhoneNumbersForProfiles(profileIds)
        }
    }

    /**
     * Returns null unless the selection exists and names a phone number that belongs to this
     * profile.
     */
    @Query(
        """
        SELECT p.*
        FROM phone_number p
        INNER JOIN profile_primary_phone_number_selection s
            ON s.profile_id = p.profile_id AND s.phone_number_id = p.id
        WHERE p.profile_id = :profileId
        LIMIT 1
        """,
    )
    suspend fun selectPrimaryPhoneNumberByProfileId(profileId: String): PhoneNumberRoomDataModel?

    @Query("SELECT * FROM phone_number")
    suspend fun selectAllPhoneNumbers(): List<PhoneNumberRoomDataModel>

    /**
     * The is_primary value read here is current only after a syncing write.
     */
    @Query("SELECT * FROM phone_number WHERE id = :id")
    suspend fun selectPhoneNumberById(id: String): PhoneNumberRoomDataModel?

    @Query("SELECT * FROM phone_number WHERE phone_number = :phoneNumber")
    suspend fun selectPhoneNumberByNumber(phoneNumber: String): PhoneNumberRoomDataModel?

    @Query("SELECT * FROM phone_number WHERE profile_id = :profileId AND phone_number = :phoneNumber")
    suspend fun selectPhoneNumberByNumberForProfile(
        profileId: String,
        phoneNumber: String,
    ): PhoneNumberRoomDataModel?

    @Insert
    suspend fun insertPhoneNumberUnchecked(phoneNumber: PhoneNumberRoomDataModel)

    /**
     * A flagged number takes over the profile's selection, and the sync then drops the previous
     * primary's flag to 0. A duplicate id aborts and rolls the transaction back.
     */
    @Transaction
    suspend fun insertPhoneNumber(phoneNumber: PhoneNumberRoomDataModel) {
        insertPhoneNumberUnchecked(phoneNumber)
        if (phoneNumber.isPrimary == 1L) {
            upsertPrimaryPhoneNumberSelection(phoneNumber.profileId, phoneNumber.id)
        }
        syncPhoneNumberPrimaryFlags(phoneNumber.profileId)
    }

    @Update
    suspend fun updatePhoneNumberUnchecked(phoneNumber: PhoneNumberRoomDataModel)

    /**
     * When the model's flag is not 1, the selection is deleted only if it named this number, which
     * can leave the profile with no primary and every flag at 0.
     */
    @Transaction
    suspend fun updatePhoneNumber(phoneNumber: PhoneNumberRoomDataModel) {
        updatePhoneNumberUnchecked(phoneNumber)
        if (phoneNumber.isPrimary == 1L) {
            upsertPrimaryPhoneNumberSelection(phoneNumber.profileId, phoneNumber.id)
        } else {
            deletePrimaryPhoneNumberSelectionIfMatches(phoneNumber.profileId, phoneNumber.id)
        }
        syncPhoneNumberPrimaryFlags(phoneNumber.profileId)
    }

    /**
     * Phone numbers have no verification column, so only number, flag and timestamp change;
     * profile_id stays as stored.
     */
    @Query("UPDATE phone_number SET phone_number = :phoneNumber, is_primary = :isPrimary, updated_at = :updatedAt WHERE id = :id")
    suspend fun updatePhoneNumberById(
        id: String,
        phoneNumber: String,
        isPrimary: Long,
        updatedAt: Long,
    )

    /**
     * Reads the row back after the update to find its profile, and returns without touching the
     * selection when no row has this id.
     */
    @Transaction
    suspend fun updatePhoneNumber(
        id: String,
        phoneNumber: String,
        isPrimary: Long,
        updatedAt: Long,
    ) {
        updatePhoneNumberById(
            id = id,
            phoneNumber = phoneNumber,
            isPrimary = isPrimary,
            updatedAt = updatedAt,
        )
        val updated = selectPhoneNumberById(id) ?: return
        if (isPrimary == 1L) {
            upsertPrimaryPhoneNumberSelection(updated.profileId, updated.id)
        } else {
            deletePrimaryPhoneNumberSelectionIfMatches(updated.profileId, updated.id)
        }
        syncPhoneNumberPrimaryFlags(updated.profileId)
    }

    /**
     * Stamps updatedAt on every phone number of the profile. When phoneNumberId is not in the
     * profile, all of its flags end at 0.
     */
    @Transaction
    suspend fun setPrimaryPhoneNumber(profileId: String, phoneNumberId: String, updatedAt: Long) {
        upsertPrimaryPhoneNumberSelection(profileId, phoneNumberId)
        syncPhoneNumberPrimaryFlagsWithUpdatedAt(profileId, updatedAt)
    }

    /**
     * Conflicts on profile_id, so the selection for a profile is replaced rather than duplicated.
     */
    @Query(
        """
        INSERT INTO profile_primary_phone_number_selection(profile_id, phone_number_id)
        VALUES (:profileId, :phoneNumberId)
        ON CONFLICT(profile_id) DO UPDATE SET
          phone_number_id = excluded.phone_number_id
        """,
    )
    suspend fun upsertPrimaryPhoneNumberSelection(profileId: String, phoneNumberId: String)

    /**
     * Matches both columns, so only the current primary's own un-flagging clears the selection.
     */
    @Query(
        """
        DELETE FROM profile_primary_phone_number_selection
        WHERE profile_id = :profileId AND phone_number_id = :phoneNumberId
        """,
    )
    suspend fun deletePrimaryPhoneNumberSelectionIfMatches(profileId: String, phoneNumberId: String)

    /**
     * Gives 1 to the row whose id equals its profile's selected id and 0 to every other row of the
     * given profile, including when no selection exists.
     */
    @Query(
        """
        UPDATE phone_number
        SET is_primary = CASE
          WHEN id = (
            SELECT phone_number_id
            FROM profile_primary_phone_number_selection s
            WHERE s.profile_id = phone_number.profile_id
          ) THEN 1
          ELSE 0
        END
        WHERE profile_id = :profileId
        """,
    )
    suspend fun syncPhoneNumberPrimaryFlags(profileId: String)

    /**
     * Performs the same flag rewrite as the plain sync and also stamps updated_at across the
     * profile's numbers.
     */
    @Query(
        """
        UPDATE phone_number
        SET is_primary = CASE
          WHEN id = (
            SELECT phone_number_id
            FROM profile_primary_phone_number_selection s
            WHERE s.profile_id = phone_number.profile_id
          ) THEN 1
          ELSE 0
        END,
        updated_at = :updatedAt
        WHERE profile_id = :profileId
        """,
    )
    suspend fun syncPhoneNumberPrimaryFlagsWithUpdatedAt(profileId: String, updatedAt: Long)

    /**
     * These phone deletes leave the selection table untouched and run no sync.
     */
    @Delete
    suspend fun deletePhoneNumber(phoneNumber: PhoneNumberRoomDataModel)

    @Query("DELETE FROM phone_number WHERE id = :id")
    suspend fun deletePhoneNumberById(id: String)

    @Query("DELETE FROM phone_number WHERE id IN (:ids)")
    suspend fun deletePhoneNumbersByIds(ids: List<String>)

    @Query("DELETE FROM phone_number WHERE profile_id = :profileId")
    suspend fun deleteAllPhoneNumbersByProfileId(profileId: String)

    /**
     * Upserts the number, then applies its flag to the selection of the incoming profileId and
     * syncs that profile.
     */
    @Transaction
    suspend fun upsertPhoneNumber(phoneNumber: PhoneNumberRoomDataModel) {
        upsertPhoneNumberById(
            id = phoneNumber.id,
            profileId = phoneNumber.profileId,
            phoneNumber = phoneNumber.phoneNumber,
            isPrimary = phoneNumber.isPrimary,
            createdAt = phoneNumber.createdAt,
            updatedAt = phoneNumber.updatedAt,
        )
        if (phoneNumber.isPrimary == 1L) {
            upsertPrimaryPhoneNumberSelection(phoneNumber.profileId, phoneNumber.id)
        } else {
            deletePrimaryPhoneNumberSelectionIfMatches(phoneNumber.profileId, phoneNumber.id)
        }
        syncPhoneNumberPrimaryFlags(phoneNumber.profileId)
    }

    /**
     * On an existing id, every column is replaced from the arguments, profile_id and created_at
     * included.
     */
    @Query(
        """
        INSERT INTO phone_number(id, profile_id, phone_number, is_primary, created_at, updated_at)
        VALUES (:id, :profileId, :phoneNumber, :isPrimary, :createdAt, :updatedAt)
        ON CONFLICT(id) DO UPDATE SET
          profile_id = excluded.profile_id,
          phone_number = excluded.phone_number,
          is_primary = excluded.is_primary,
          created_at = excluded.created_at,
          updated_at = excluded.updated_at
        """,
    )
    suspend fun upsertPhoneNumberById(
        id: String,
        profileId: String,
        phoneNumber: String,
        isPrimary: Long,
        createdAt: Long,
        updatedAt: Long,
    )

    /**
     * Removes all phone rows only; selection rows are not part of this statement.
     */
    @Query("DELETE FROM phone_number")
    suspend fun deleteAllPhoneNumbers()

    /**
     * Orders cards with the selected card first, then by created_at. The LEFT JOIN keeps cards
     * when the profile has no selection.
     */
    @Query(
        """
        SELECT c.*
        FROM card c
        LEFT JOIN profile_primary_card_selection s ON s.profile_id = c.profile_id
        WHERE c.profile_id = :profileId
        ORDER BY CASE WHEN s.card_id = c.id THEN 1 ELSE 0 END DESC, c.created_at ASC
        """,
    )
    suspend fun selectCardsByProfileId(profileId: String): List<CardRoomDataModel>

    @Query(
        """
        SELECT c.*
        FROM card c
        LEFT JOIN profile_primary_card_selection s ON s.profile_id = c.profile_id
        WHERE c.profile_id = :profileId
        ORDER BY CASE WHEN s.card_id = c.id THEN 1 ELSE 0 END DESC, c.created_at ASC
        """,
    )
    /**
     * Room re-emits this Flow when card or its selection table changes.
     */
    fun observeCardsByProfileId(profileId: String): Flow<List<CardRoomDataModel>>

    /**
     * Groups cards by profile_id, with each profile's selected card leading its group.
     */
    @Query(
        """
        SELECT c.*
        FROM card c
        LEFT JOIN profile_primary_card_selection s ON s.profile_id = c.profile_id
        WHERE c.profile_id IN (:profileIds)
        ORDER BY c.profile_id, CASE WHEN s.card_id = c.id THEN 1 ELSE 0 END DESC, c.created_at ASC
        """,
    )
    suspend fun selectCardsForProfiles(profileIds: List<String>): List<CardRoomDataModel>

    /**
     * Returns an empty list without querying when the id list is empty.
     */
    suspend fun selectCardsForProfilesOrEmpty(profileIds: List<String>): List<CardRoomDataModel> {
        return if (profileIds.isEmpty()) {
            emptyList()
        } else {
            selectCardsForProfiles(profileIds)
        }
    }

    /**
     * Returns null unless the profile's selection names one of its own cards.
     */
    @Query(
        """
        SELECT c.*
        FROM card c
        INNER JOIN profile_primary_card_selection s ON s.profile_id = c.profile_id AND s.card_id = c.id
        WHERE c.profile_id = :profileId
        LIMIT 1
        """,
    )
    suspend fun selectPrimaryCardByProfileId(profileId: String): CardRoomDataModel?

    @Query("SELECT * FROM card")
    suspend fun selectAllCards(): List<CardRoomDataModel>

    /**
     * The stored is_primary read here is current only after a syncing write.
     */
    @Query("SELECT * FROM card WHERE id = :id")
    suspend fun selectCardById(id: String): CardRoomDataModel?

    @Insert
    suspend fun insertCardUnchecked(card: CardRoomDataModel)

    /**
     * A flagged card becomes the profile's selection, and the sync clears the flag on the previous
     * primary. A duplicate id aborts the whole transaction.
     */
    @Transaction
    suspend fun insertCard(card: CardRoomDataModel) {
        insertCardUnchecked(card)
        if (card.isPrimary == 1L) {
            upsertPrimaryCardSelection(card.profileId, card.id)
        }
        syncCardPrimaryFlags(card.profileId)
    }

    @Update
    suspend fun updateCardUnchecked(card: CardRoomDataModel)

    /**
     * Un-flagging the selected card removes the selection, so the sync sets every card of that
     * profile to 0.
     */
    @Transaction
    suspend fun updateCard(card: CardRoomDataModel) {
        updateCardUnchecked(card)
        if (card.isPrimary == 1L) {
            upsertPrimaryCardSelection(card.profileId, card.id)
        } else {
            deletePrimaryCardSelectionIfMatches(card.profileId, card.id)
        }
        syncCardPrimaryFlags(card.profileId)
    }

    /**
     * The card number is written exactly as received in encryptedCardNumber, with no
     * transformation in this query. profile_id and created_at stay as stored.
     */
    @Query(
        """
        UPDATE card
        SET card_holder_name = :cardHolderName,
          encrypted_card_number = :encryptedCardNumber,
          expiry_month = :expiryMonth,
          expiry_year = :expiryYear,
          card_type = :cardType,
          is_primary = :isPrimary,
          updated_at = :updatedAt
        WHERE id = :id
        """,
    )
    suspend fun updateCardById(
        id: String,
        cardHolderName: String,
        encryptedCardNumber: String,
        expiryMonth: Long,
        expiryYear: Long,
        cardType: String,
        isPrimary: Long,
        updatedAt: Long,
    )

    /**
     * Reads the card back to find its profile. When no card has this id, it returns before any
     * selection change.
     */
    @Transaction
    suspend fun updateCard(
        id: String,
        cardHolderName: String,
        encryptedCardNumber: String,
        expiryMonth: Long,
        expiryYear: Long,
        cardType: String,
        isPrimary: Long,
        updatedAt: Long,
    ) {
        updateCardById(
            id = id,
            cardHolderName = cardHolderName,
            encryptedCardNumber = encryptedCardNumber,
            expiryMonth = expiryMonth,
            expiryYear = expiryYear,
            cardType = cardType,
            isPrimary = isPrimary,
            updatedAt = updatedAt,
        )
        val updated = selectCardById(id) ?: return
        if (isPrimary == 1L) {
            upsertPrimaryCardSelection(updated.profileId, updated.id)
        } else {
            deletePrimaryCardSelectionIfMatches(updated.profileId, updated.id)
        }
        syncCardPrimaryFlags(updated.profileId)
    }

    /**
     * Stamps updatedAt on every card of the profile. When cardId is not one of its cards, every
     * flag there ends at 0.
     */
    @Transaction
    suspend fun setPrimaryCard(profileId: String, cardId: String, updatedAt: Long) {
        upsertPrimaryCardSelection(profileId, cardId)
        syncCardPrimaryFlagsWithUpdatedAt(profileId, updatedAt)
    }

    /**
     * The conflict on profile_id replaces the chosen card instead of adding a second selection for
     * the profile.
     */
    @Query(
        """
        INSERT INTO profile_primary_card_selection(profile_id, card_id)
        VALUES (:profileId, :cardId)
        ON CONFLICT(profile_id) DO UPDATE SET
          card_id = excluded.card_id
        """,
    )
    suspend fun upsertPrimaryCardSelection(profileId: String, cardId: String)

    /**
     * Deletes only when the selection still names this card.
     */
    @Query(
        """
        DELETE FROM profile_primary_card_selection
        WHERE profile_id = :profileId AND card_id = :cardId
        """,
    )
    suspend fun deletePrimaryCardSelectionIfMatches(profileId: String, cardId: String)

    /**
     * Sets 1 on the card matching its profile's selection and 0 on the rest of that profile's
     * cards.
     */
    @Query(
        """
        UPDATE card
        SET is_primary = CASE
          WHEN id = (
            SELECT card_id
            FROM profile_primary_card_selection s
            WHERE s.profile_id = card.profile_id
          ) THEN 1
          ELSE 0
        END
        WHERE profile_id = :profileId
        """,
    )
    suspend fun syncCardPrimaryFlags(profileId: String)

    /**
     * Performs the same rewrite as the plain card sync and also sets updated_at on every card of
     * the profile.
     */
    @Query(
        """
        UPDATE card
        SET is_primary = CASE
          WHEN id = (
            SELECT card_id
            FROM profile_primary_card_selection s
            WHERE s.profile_id = card.profile_id
          ) THEN 1
          ELSE 0
        END,
        updated_at = :updatedAt
        WHERE profile_id = :profileId
        """,
    )
    suspend fun syncCardPrimaryFlagsWithUpdatedAt(profileId: String, updatedAt: Long)

    /**
     * These card deletes issue nothing against the selection table and run no sync.
     */
    @Delete
    suspend fun deleteCard(card: CardRoomDataModel)

    @Query("DELETE FROM card WHERE id = :id")
    suspend fun deleteCardById(id: String)

    @Query("DELETE FROM card WHERE profile_id = :profileId")
    suspend fun deleteAllCardsByProfileId(profileId: String)

    /**
     * Writes the card by id, then sets or clears the selection for the incoming profileId and
     * syncs that profile's flags.
     */
    @Transaction
    suspend fun upsertCard(card: CardRoomDataModel) {
        upsertCardById(
            id = card.id,
            profileId = card.profileId,
            cardHolderName = card.cardHolderName,
            encryptedCardNumber = card.encryptedCardNumber,
            expiryMonth = card.expiryMonth,
            expiryYear = card.expiryYear,
            cardType = card.cardType,
            isPrimary = card.isPrimary,
            createdAt = card.createdAt,
            updatedAt = card.updatedAt,
        )
        if (card.isPrimary == 1L) {
            upsertPrimaryCardSelection(card.profileId, card.id)
        } else {
            deletePrimaryCardSelectionIfMatches(card.profileId, card.id)
        }
        syncCardPrimaryFlags(card.profileId)
    }

    /**
     * On an id conflict every column is overwritten from the arguments, including profile_id, the
     * encrypted number and created_at.
     */
    @Query(
        """
        INSERT INTO card(
          id,
          profile_id,
          card_holder_name,
          encrypted_card_number,
          expiry_month,
          expiry_year,
          card_type,
          is_primary,
          created_at,
          updated_at
        )
        VALUES (
          :id,
          :profileId,
          :cardHolderName,
          :encryptedCardNumber,
          :expiryMonth,
          :expiryYear,
          :cardType,
          :isPrimary,
          :createdAt,
          :updatedAt
        )
        ON CONFLICT(id) DO UPDATE SET
          profile_id = excluded.profile_id,
          card_holder_name = excluded.card_holder_name,
          encrypted_card_number = excluded.encrypted_card_number,
          expiry_month = excluded.expiry_month,
          expiry_year = excluded.expiry_year,
          card_type = excluded.card_type,
          is_primary = excluded.is_primary,
          created_at = excluded.created_at,
          updated_at = excluded.updated_at
        """,
    )
    suspend fun upsertCardById(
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
    )

    /**
     * Removes every card row; the card selection table is not touched by this statement.
     */
    @Query("DELETE FROM card")
    suspend fun deleteAllCards()
}
