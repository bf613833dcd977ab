/*
 * Room entity for the user table, mapping each camelCase field to a snake_case column. Only id and
 * the two timestamps are required, and every profile field may be null.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.PrimaryKey

/**
 * dateOfBirth and avatarPath are plain TEXT, so their format is whatever callers write. createdAt
 * and updatedAt are non-null INTEGER columns with no default, so every insert must supply them.
 */
@Entity(tableName = "user")
data class UserRoomDataModel(
    @PrimaryKey
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.Companion.TEXT)
    val id: String,
    
    @ColumnInfo(name = "first_name", typeAffinity = ColumnInfo.Companion.TEXT)
    val firstName: String?,
    
    @ColumnInfo(name = "last_name", typeAffinity = ColumnInfo.Companion.TEXT)
    val lastName: String?,
    
    @ColumnInfo(name = "gender", typeAffinity = ColumnInfo.Companion.TEXT)
    val gender: String?,
    
    @ColumnInfo(name = "phone_number", typeAffinity = ColumnInfo.Companion.TEXT)
    val phoneNumber: String?,
    
    @ColumnInfo(name = "date_of_birth", typeAffinity = ColumnInfo.Companion.TEXT)
    val dateOfBirth: String?,
    
    @ColumnInfo(name = "avatar_path", typeAffinity = ColumnInfo.Companion.TEXT)
    val avatarPath: String?,
    
    @ColumnInfo(name = "created_at", typeAffinity = ColumnInfo.Companion.INTEGER)
    val createdAt: Long,
    
    @ColumnInfo(name = "updated_at", typeAffinity = ColumnInfo.Companion.INTEGER)
    val updatedAt: Long
)
