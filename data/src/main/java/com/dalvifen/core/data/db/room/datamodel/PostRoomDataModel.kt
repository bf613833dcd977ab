/*
 * Defines the Room table posts, whose rows hold a text id as primary key plus non-null title and
 * body strings.
 */
package com.dalvifen.core.data.db.room.datamodel

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.PrimaryKey

@Entity(tableName = "posts")
data class PostRoomDataModel(
    @PrimaryKey
    @ColumnInfo(name = "id", typeAffinity = ColumnInfo.TEXT)
    val id: String,
    @ColumnInfo(name = "title", typeAffinity = ColumnInfo.TEXT)
    val title: String,
    @ColumnInfo(name = "body", typeAffinity = ColumnInfo.TEXT)
    val body: String,
)
