/*
 * Holds one backup as a protobuf-serializable record: a format version, a creation time and one
 * list per kind of stored row, each empty unless given. Protobuf matches fields by their
 * ProtoNumber, not by name or order, so changing a number would stop earlier bytes from decoding
 * into the same field.
 */
package com.dalvifen.core.data.backup.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * Backup snapshot envelope. [version] defaults to [CURRENT_VERSION]; only [createdAtEpochMillis] is required.
 */
@Serializable
data class ZeroBackupSnapshot(
    @ProtoNumber(1) val version: Int = CURRENT_VERSION,
    @ProtoNumber(2) val createdAtEpochMillis: Long,
    @ProtoNumber(3) val accounts: List<AccountRow> = emptyList(),
    @ProtoNumber(4) val profiles: List<ProfileRow> = emptyList(),
    @ProtoNumber(6) val emails: List<EmailRow> = emptyList(),
    @ProtoNumber(7) val phoneNumbers: List<PhoneNumberRow> = emptyList(),
    @ProtoNumber(8) val cards: List<CardRow> = emptyList(),
    @ProtoNumber(9) val apps: List<AppRow> = emptyList(),
    @ProtoNumber(10) val appUserData: List<AppUserDataRow> = emptyList(),
    @ProtoNumber(12) val posts: List<PostRow> = emptyList(),
    @ProtoNumber(13) val appFieldValues: List<AppFieldValueRow> = emptyList(),
    @ProtoNumber(14) val knownDevices: List<KnownDeviceRow> = emptyList(),
) {
    companion object {
        /**
         * Snapshots built without an explicit version receive this value.
         */
        const val CURRENT_VERSION = 2
    }
}
