/*
 * Pairs a profile aggregate with its account, which may be null.
 */
package com.dalvifen.core.data.db.room.model

import com.dalvifen.core.data.db.room.datamodel.AccountRoomDataModel

data class ProfileAccountRoomAggregate(
    val account: AccountRoomDataModel?,
    val profileAggregate: ProfileRoomAggregate
)
