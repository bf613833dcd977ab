/*
 * Declares a suspending storage contract for the phone numbers of each profile, with lookups by
 * id, by number within a profile, or by primary flag, plus batch reads, writes, primary selection,
 * deletes, and a Flow emitting a profile's numbers.
 */
package com.dalvifen.core.data.user.datasource

import com.dalvifen.core.common.Uuid
import com.dalvifen.core.data.profile.model.PhoneNumberDataModel
import kotlinx.coroutines.flow.Flow

/**
 * Interface for local operations on PhoneNumber entities.
 */
interface PhoneNumberLocalDataSource {
    suspend fun insertPhoneNumber(phoneNumber: PhoneNumberDataModel)
    suspend fun upsertPhoneNumber(phoneNumber: PhoneNumberDataModel)
    suspend fun getProfilePhoneNumbers(profileId: Uuid): List<PhoneNumberDataModel>
    suspend fun getPhoneNumbersForProfiles(profileIds: List<Uuid>): List<PhoneNumberDataModel>
    suspend fun getPhoneNumberById(phoneNumberId: Uuid): PhoneNumberDataModel?
    suspend fun getPhoneNumberByNumber(profileId: Uuid, number: String): PhoneNumberDataModel?
    suspend fun getPrimaryPhoneNumber(profileId: Uuid): PhoneNumberDataModel?
    suspend fun updatePhoneNumber(phoneNumber: PhoneNumberDataModel)
    /**
     * Takes the profile id together with the chosen number's id.
     */
    suspend fun setPrimaryPhoneNumber(profileId: Uuid, phoneNumberId: Uuid)
    suspend fun deletePhoneNumber(phoneNumberId: Uuid)
    suspend fun deleteAllPhoneNumbers(profileId: Uuid)

    // Observable queries
    fun observeProfilePhoneNumbers(profileId: Uuid): Flow<List<PhoneNumberDataModel>>
}
