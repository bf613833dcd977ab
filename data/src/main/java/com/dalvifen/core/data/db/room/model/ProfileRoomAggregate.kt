package com.dalvifen.core.data.db.room.model

import com.dalvifen.core.data.db.room.datamodel.CardRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.EmailRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.PhoneNumberRoomDataModel
import com.dalvifen.core.data.db.room.datamodel.ProfileRoomDataModel

/**
 * A profile with its contact rows, each list primary first.
 */
data class ProfileRoomAggregate(
    val profile: ProfileRoomDataModel,
    val emails: List<EmailRoomDataModel>,
    val phoneNumbers: List<PhoneNumberRoomDataModel>,
    val cards: List<CardRoomDataModel>,
)
