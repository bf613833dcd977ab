/*
 * Holds one row of a Room query that returns an app's columns side by side with its user data's
 * columns, the latter prefixed userData_ so they don't clash with the app's own id, createdAt and
 * updatedAt.
 */
package com.dalvifen.core.data.db.room.model

import androidx.room3.ColumnInfo

data class AppWithUserDataRoomProjection(
    @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "iconUrl") val iconUrl: String?,
    @ColumnInfo(name = "websiteUrl") val websiteUrl: String,
    @ColumnInfo(name = "profileId") val profileId: String,
    @ColumnInfo(name = "lastAccessed") val lastAccessed: Long,
    @ColumnInfo(name = "createdAt") val createdAt: Long,
    @ColumnInfo(name = "updatedAt") val updatedAt: Long,
    @ColumnInfo(name = "userData_id") val userDataId: String?,
    @ColumnInfo(name = "userData_userId") val userDataUserId: String?,
    @ColumnInfo(name = "userData_firstName") val userDataFirstName: String?,
    @ColumnInfo(name = "userData_lastName") val userDataLastName: String?,
    @ColumnInfo(name = "userData_emailAddress") val userDataEmailAddress: String?,
    @ColumnInfo(name = "userData_phoneNumber") val userDataPhoneNumber: String?,
    @ColumnInfo(name = "userData_gender") val userDataGender: String?,
    @ColumnInfo(name = "userData_createdAt") val userDataCreatedAt: Long?,
    @ColumnInfo(name = "userData_updatedAt") val userDataUpdatedAt: Long?
)
