/*
 * Extension on the Room database that turns a profile's session list into one upserted app row per
 * app, stamped with that session's lastActive.
 */
package com.dalvifen.core.data.session.datasource

import com.dalvifen.core.data.db.room.DalviFenRoomDatabase
import com.dalvifen.core.data.db.room.datamodel.SessionRoomDataModel

suspend fun DalviFenRoomDatabase.cacheActiveSessionApps(
    profileId: String,
    sessions: List<SessionRoomDataModel>,
) {
    // For each app, cache only its most recently active session.
    val latestByApp = sessions
        .filter { it.isActive }
        .groupBy { it.appId }
        .values
        .mapNotNull { group -> group.maxByOrNull { it.lastActive } }

    // Apps with only inactive sessions are skipped and an empty list writes nothing; two active
    // sessions at lastActive 5 and 9 give one call with 9.
    for (session in latestByApp) {
        appDao().upsertSessionApp(
            session.appId,
            session.appName,
            session.appProfileImage,
            session.appDomainName,
            profileId,
            session.lastActive,
            session.lastActive,
            session.lastActive,
        )
    }
}
