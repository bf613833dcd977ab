/*
 * Reads a profile along with its emails, phone numbers and cards from Room, and can also read its
 * account. Each piece comes from its own single-table query, and the results are assembled into
 * aggregate objects. The list queries get their order by joining a per-owner selection table that
 * names the default or primary row, so the is_default and is_primary columns play no part in
 * ordering. Each @Transaction method runs its several reads inside one database transaction, so
 * the pieces reflect one consistent state. selectProfileAccountAggregate builds on
 * selectProfileAggregate.
 */
package com.dalvifen.core.data.db.room.dao

import androidx.room3.Dao
import androidx.room3.Query
import androidx.room3.Transaction
import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.ProfileRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.UserRoomDataModel
import com.dalvifen.core.data.db.room.model.ProfileAccountRoomAggregate
import com.dalvifen.core.data.db.room.model.ProfileRoomAggregate
import com.dalvifen.core.data.db.room.model.UserEmailsRoomAggregate

@Dao
interface ProfileAggregateRoomDao {

    /**
     * Returns null when no profile row has this id, and selectProfileAggregate relies on that to
     * stop early.
     */
    @Query("SELECT * FROM profile WHERE id = :profileId")
    suspend fun selectProfileById(profileId: String): ProfileRoomDataModel?

    // The account's default profile comes first, the rest newest first.
    @Query(
        """
    SELECT
      p.id,
      p.account_id,
      p.name,
      p.first_name,
      p.last_name,
      p.gender,
      p.date_of_birth,
      p.avatar_path,
      p.avatar_url,
      p.kyc_status,
      p.is_default,
      p.created_at,
      p.updated_at
    FROM profile p
    LEFT JOIN account_default_profile_selection s ON s.account_id = p.account_id
    WHERE p.account_id = :accountId
    ORDER BY CASE WHEN s.profile_id = p.id THEN 1 ELSE 0 END DESC, p.created_at DESC
    """
    )
    /**
     * Because the join is LEFT, an account with no selection row still lists all its profiles. In
     * that case the CASE is 0 for every row, so only created_at decides. Example: profiles A
     * (created 10), B (20) and C (30), with B selected, sort as B, C, A.
     */
    suspend fun selectProfilesByAccountId(accountId: String): List<ProfileRoomDataModel>

    @Query("SELECT * FROM account WHERE id = :accountId")
    suspend fun selectAccountById(accountId: String): AccountRoomDataModel?

    @Query("SELECT * FROM `user` WHERE id = :userId")
    suspend fun selectUserById(userId: String): UserRoomDataModel?

    // The profile's primary email comes first, the rest oldest first.
    @Query(
        """
    SELECT
      e.id,
      e.profile_id,
      e.email_address,
      e.is_verified,
      e.is_primary,
      e.created_at,
      e.updated_at
    FROM email e
    LEFT JOIN profile_primary_email_selection s ON s.profile_id = e.profile_id
    WHERE e.profile_id = :profileId
    ORDER BY CASE WHEN s.email_id = e.id THEN 1 ELSE 0 END DESC, e.created_at ASC
    """
    )
    /**
     * Follows the profile query's pattern. A profile with no selection row gets every email
     * ordered purely by created_at ascending.
     */
    suspend fun selectEmailsByProfileId(profileId: String): List<EmailRoomDataModel>

    // The profile's primary phone number comes first, the rest oldest first.
    @Query(
        """
    SELECT
      p.id,
      p.profile_id,
      p.phone_number,
      p.is_primary,
      p.created_at,
      p.updated_at
    FROM phone_number p
    LEFT JOIN profile_primary_phone_number_selection s ON s.profile_id = p.profile_id
    WHERE p.profile_id = :profileId
    ORDER BY CASE WHEN s.phone_number_id = p.id THEN 1 ELSE 0 END DESC, p.created_at ASC
    """
    )
    suspend fun selectPhoneNumbersByProfileId(profileId: String): List<PhoneNumberRoomDataModel>

    // The profile's primary card comes first, the rest oldest first.
    @Query(
        """
    SELECT
      c.id,
      c.profile_id,
      c.card_holder_name,
      c.encrypted_card_number,
      c.expiry_month,
      c.expiry_year,
      c.card_type,
      c.is_primary,
      c.created_at,
      c.updated_at
    FROM card c
    LEFT JOIN profile_primary_card_selection s ON s.profile_id = c.profile_id
    WHERE c.profile_id = :profileId
    ORDER BY CASE WHEN s.card_id = c.id THEN 1 ELSE 0 END DESC, c.created_at ASC
    """
    )
    suspend fun selectCardsByProfileId(profileId: String): List<CardRoomDataModel>

    /**
     * The profile lookup runs first, so a missing profile returns null without running the three
     * child queries. An existing profile with no children yields empty lists.
     */
    @Transaction
    suspend fun selectProfileAggregate(profileId: String): ProfileRoomAggregate? {
        val profile = selectProfileById(profileId) ?: return null
        val emails = selectEmailsByProfileId(profileId)
        val numbers = selectPhoneNumbersByProfileId(profileId)
        val cards = selectCardsByProfileId(profileId)
        return ProfileRoomAggregate(
            profile = profile,
            emails = emails,
            phoneNumbers = numbers,
            cards = cards
        )
    }

    @Transaction
    suspend fun selectProfileAggregatesByAccountId(accountId: String): List<ProfileRoomAggregate> {
        // Runs one profile query plus three child queries per profile, so three profiles mean ten
        // queries. The result keeps the default-first order from selectProfilesByAccountId and is
        // empty when the account has no profiles.
        val profiles = selectProfilesByAccountId(accountId)
        return profiles.map { profile ->
            ProfileRoomAggregate(
                profile = profile,
                emails = selectEmailsByProfileId(profile.id),
                phoneNumbers = selectPhoneNumbersByProfileId(profile.id),
                cards = selectCardsByProfileId(profile.id)
            )
        }
    }

    @Transaction
    suspend fun selectProfileAccountAggregate(profileId: String): ProfileAccountRoomAggregate? {
        val profileAggregate = selectProfileAggregate(profileId) ?: return null
        // The account is looked up by the profile's accountId and may be null if no such row
        // exists. The profile aggregate is still returned in that case.
        val account = selectAccountById(profileAggregate.profile.accountId)
        return ProfileAccountRoomAggregate(
            account = account,
            profileAggregate = profileAggregate
        )
    }

    @Transaction
    suspend fun selectUserWithEmails(userId: String): UserEmailsRoomAggregate? {
        // Returns null when no user row has this id, before any email query runs.
        val user = selectUserById(userId) ?: return null
        val emails = selectEmailsByProfileId(userId)
        return UserEmailsRoomAggregate(user = user, emails = emails)
    }
}
