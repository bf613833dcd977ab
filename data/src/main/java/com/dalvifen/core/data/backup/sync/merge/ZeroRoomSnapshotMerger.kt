/*
 * Merges a remote backup snapshot into the local Room data and writes the result back. merge reads
 * the current local snapshot and the pending-change ids, builds a merged snapshot table by table
 * through the private merge helpers, and passes it to restoreSnapshot, whose result becomes the
 * return value. Rows with pending local changes, and rows whose profile has a pending local
 * delete, are protected from remote overwrites and deletions. Other tables use plain remote-wins
 * merging by id or key. App user data and field values survive only when their owning app can be
 * found among local and remote apps.
 */
package com.dalvifen.core.data.backup.sync.merge

import co.touchlab.kermit.Logger
import com.dalvifen.core.data.backup.model.AccountRow
import com.dalvifen.core.data.backup.model.AppFieldValueRow
import com.dalvifen.core.data.backup.model.AppRow
import com.dalvifen.core.data.backup.model.AppUserDataRow
import com.dalvifen.core.data.backup.model.CardRow
import com.dalvifen.core.data.backup.model.EmailRow
import com.dalvifen.core.data.backup.model.KnownDeviceRow
import com.dalvifen.core.data.backup.model.PhoneNumberRow
import com.dalvifen.core.data.backup.model.ProfileRow
import com.dalvifen.core.data.backup.model.ZeroBackupSnapshot
import com.dalvifen.core.data.backup.snapshot.BackupSnapshotLocalSource
import com.dalvifen.core.data.backup.sync.datasource.PendingChangeQuerySource
import com.dalvifen.core.data.backup.sync.model.PendingChangeEntity
import com.dalvifen.core.data.backup.sync.model.PendingChangeOperation
import java.util.concurrent.CancellationException

/**
 * Holds no mutable state of its own, so each merge call works only from the two sources and the
 * given remote snapshot.
 */
class ZeroRoomSnapshotMerger(
    private val snapshotLocalSource: BackupSnapshotLocalSource,
    private val pendingChangeQueries: PendingChangeQuerySource
) : SnapshotMerger {

    private val logger = Logger.withTag("Sync")

    /**
     * Returns true or false as restoreSnapshot reports, or false when any step throws a
     * non-cancellation exception.
     */
    override suspend fun merge(remoteSnapshot: ZeroBackupSnapshot): Boolean = try {
        // The local snapshot is read before the pending changes, and both are read before anything
        // is written, so the merge works on one fixed view of local data.
        val localSnapshot = snapshotLocalSource.createSnapshot()
        val pendingEntityIds = pendingChangeQueries.getChangedEntityIds()
        // Ids of profiles with a pending local DELETE; changes with a null entityId are dropped.
        // The set is used to ignore remote emails, phone numbers and cards that belong to those
        // profiles.
        val pendingProfileDeleteIds = pendingChangeQueries
            .getByEntityAndOperation(
                entity = PendingChangeEntity.PROFILE,
                operation = PendingChangeOperation.DELETE
            )
            .mapNotNull { change -> change.entityId }
            .toSet()
        val mergedSnapshot = localSnapshot.mergeWith(
            remote = remoteSnapshot,
            pendingEntityIds = pendingEntityIds,
            locallyDeletedProfileIds = pendingProfileDeleteIds
        )
        snapshotLocalSource.restoreSnapshot(mergedSnapshot)
    } catch (exception: CancellationException) {
        // Rethrown so coroutine cancellation propagates to the caller instead of being logged and
        // turned into a false result.
        throw exception
    } catch (exception: Exception) {
        logger.e(exception) { "Room snapshot merge failed" }
        false
    }

    private fun ZeroBackupSnapshot.mergeWith(
        remote: ZeroBackupSnapshot,
        pendingEntityIds: Map<PendingChangeEntity, Set<String>>,
        locallyDeletedProfileIds: Set<String>
    ): ZeroBackupSnapshot {
        // Accounts, apps and known devices have no pending-change protection: remote overwrites by
        // key and local-only rows are kept. Only a local account row that names an active profile
        // and is newer than the remote one is kept over it, so a profile chosen on this device
        // since the last upload survives.
        val mergedAccounts = mergeAccounts(
            local = this, remote = remote.accounts
        )
        // Profiles, emails, phone numbers and cards each get only the pending ids of their own
        // entity type; a missing type becomes an empty set, which means no local protection.
        val mergedProfiles = mergeProfiles(
            local = this,
            remote = remote.profiles,
            locallyChangedIds = pendingEntityIds[PendingChangeEntity.PROFILE].orEmpty()
        )
        val mergedEmails = mergeEmails(
            local = this,
            remote = remote.emails,
            locallyChangedIds = pendingEntityIds[PendingChangeEntity.EMAIL].orEmpty(),
            locallyDeletedProfileIds = locallyDeletedProfileIds
        )
        val mergedPhoneNumbers = mergePhoneNumbers(
            local = this,
            remote = remote.phoneNumbers,
            locallyChangedIds = pendingEntityIds[PendingChangeEntity.PHONE_NUMBER].orEmpty(),
            locallyDeletedProfileIds = locallyDeletedProfileIds
        )
        val mergedCards = mergeCards(
            local = this,
            remote = remote.cards,
            locallyChangedIds = pendingEntityIds[PendingChangeEntity.CARD].orEmpty(),
            locallyDeletedProfileIds = locallyDeletedProfileIds
        )
        // Posts are taken wholesale from the remote snapshot; local posts are not kept.
        val mergedPosts = remote.posts
        val mergedApps = mergeApps(
            local = this, remote = remote.apps
        )
        // Apps are passed from the remote snapshot rather than mergedApps. mergeByKey keeps every
        // local and remote key, so local plus remote apps cover the same ownership keys.
        val mergedAppUserData = mergeAppUserData(
            local = this,
            remoteAppUserData = remote.appUserData,
            remoteApps = remote.apps
        )
        val mergedAppFieldValues = mergeAppFieldValues(
            local = this,
            remoteFieldValues = remote.appFieldValues,
            remoteApps = remote.apps
        )
        val mergedKnownDevices = mergeKnownDevices(
            local = this, remote = remote.knownDevices
        )

        // Version and creation time come from the remote snapshot, so the restored data carries
        // the remote's metadata.
        return ZeroBackupSnapshot(
            version = remote.version,
            createdAtEpochMillis = remote.createdAtEpochMillis,
            accounts = mergedAccounts,
            profiles = mergedProfiles,
            emails = mergedEmails,
            phoneNumbers = mergedPhoneNumbers,
            cards = mergedCards,
            apps = mergedApps,
            appUserData = mergedAppUserData,
            posts = mergedPosts,
            appFieldValues = mergedAppFieldValues,
            knownDevices = mergedKnownDevices
        )
    }

    private fun mergeAccounts(local: ZeroBackupSnapshot, remote: List<AccountRow>): List<AccountRow> {
        val localById = local.accounts.associateBy(AccountRow::id)
        // Example: a local row with an active profile and updatedAt 200 against a remote row with
        // updatedAt 150 drops the remote row, so the local one stays. With equal timestamps, or a
        // null active profile, the remote row replaces it.
        return mergeById(
            local = local.accounts,
            remote = remote.filterNot { remoteAccount ->
                localById[remoteAccount.id]
                    ?.let { it.activeProfileId != null && it.updatedAt > remoteAccount.updatedAt } == true
            },
            id = AccountRow::id
        )
    }

    /**
     * Remote rows replace local ones unless the profile id has a pending change. Local profiles
     * missing from the remote are removed unless pending. The default flag is settled per account
     * so local default choices are not overridden while that account has pending profile edits.
     */
    private fun mergeProfiles(
        local: ZeroBackupSnapshot, remote: List<ProfileRow>, locallyChangedIds: Set<String>
    ): List<ProfileRow> {
        val remoteIds = remote
            .map(ProfileRow::id)
            .toSet()
        // Any account owning at least one locally changed profile keeps its local default choice.
        val accountsWithLocallyChangedProfiles = local.profiles
            .filter { profile -> profile.id in locallyChangedIds }
            .map(ProfileRow::accountId)
            .toSet()
        val localProfilesById = local.profiles.associateBy(ProfileRow::id)
            .toMutableMap()
        remote.forEach { remoteProfile ->
            if (remoteProfile.id !in locallyChangedIds) {
                // Example: account A has local p1 (default, pending) and p2. A remote p2 marked
                // default gives false here because A has a pending profile, so p2 keeps its local
                // isDefault of false and p1 stays default.
                val canApplyRemoteDefault =
                    remoteProfile.isDefault && remoteProfile.accountId !in accountsWithLocallyChangedProfiles
                if (canApplyRemoteDefault) {
                    // When the remote default wins, every other profile of that account is cleared
                    // first, so the account is left with at most the remote default marked.
                    localProfilesById.values
                        .filter { profile -> profile.accountId == remoteProfile.accountId }
                        .filterNot { profile -> profile.id == remoteProfile.id }
                        .map(ProfileRow::id)
                        .forEach { profileId ->
                            localProfilesById[profileId] = localProfilesById.getValue(profileId)
                                .copy(isDefault = false)
                        }
                }
                val localProfile = localProfilesById[remoteProfile.id]
                // A null remote avatarPath falls back to the local path only when both rows name
                // the same avatarUrl, so a path cached for an older image is not reused.
                val mergedProfile = remoteProfile.copy(
                    avatarPath = remoteProfile.avatarPath ?: localProfile
                        ?.takeIf { profile -> profile.avatarUrl == remoteProfile.avatarUrl }
                        ?.avatarPath,
                    isDefault = canApplyRemoteDefault ||
                        (remoteProfile.accountId in accountsWithLocallyChangedProfiles && localProfile?.isDefault == true)
                )
                localProfilesById[remoteProfile.id] = mergedProfile
            }
        }
        // Runs after the remote pass, so rows just upserted are always in remoteIds and never
        // removed here.
        deleteLocalEntitiesNotInRemote(
            localEntities = localProfilesById, remoteIds = remoteIds, locallyChangedIds = locallyChangedIds
        )
        return localProfilesById.values.toList()
    }

    /**
     * Emails are matched both by id and by the key of profile and address. A remote row whose key
     * belongs to a local row with another id replaces that row, unless the local row has a pending
     * change; in that case the remote row is dropped.
     */
    private fun mergeEmails(
        local: ZeroBackupSnapshot,
        remote: List<EmailRow>,
        locallyChangedIds: Set<String>,
        locallyDeletedProfileIds: Set<String>
    ): List<EmailRow> {
        val remoteIds = remote
            .map(EmailRow::id)
            .toSet()
        // When two local emails share a key, associateTo keeps the id of the later one.
        val plan = planConflicts(
            remotes = remote,
            locallyChangedIds = locallyChangedIds,
            strategy = RoomConflictStrategy(
                shouldSkipRemote = { remoteEmail ->
                    remoteEmail.id in locallyChangedIds ||
                        remoteEmail.profileId in locallyDeletedProfileIds
                },
                remoteKey = { remoteEmail -> remoteEmail.profileId to remoteEmail.emailAddress },
                remoteId = EmailRow::id,
                localIdsByKey = local.emails.associateTo(mutableMapOf()) { emailRow ->
                    emailRow.profileId to emailRow.emailAddress to emailRow.id
                }
            )
        )
        // Local rows are filtered for conflicting keys before the remote upserts, so an upsert
        // with the same id is not removed afterwards.
        val emailsById = local.emails
            .filterNot { emailRow -> emailRow.id in plan.localIdsToDelete }
            .associateBy(EmailRow::id)
            .toMutableMap()
        plan.remotesToUpsert.forEach { remoteEmail ->
            emailsById[remoteEmail.id] = remoteEmail
        }
        // Skipped remote rows are still listed in remoteIds, so a local row with the same id is
        // kept rather than deleted.
        deleteLocalEntitiesNotInRemote(
            localEntities = emailsById, remoteIds = remoteIds, locallyChangedIds = locallyChangedIds
        )
        return emailsById.values.toList()
    }

    /**
     * Follows the same plan as mergeEmails, keyed by profile and phone number instead of address.
     */
    private fun mergePhoneNumbers(
        local: ZeroBackupSnapshot,
        remote: List<PhoneNumberRow>,
        locallyChangedIds: Set<String>,
        locallyDeletedProfileIds: Set<String>
    ): List<PhoneNumberRow> {
        val remoteIds = remote
            .map(PhoneNumberRow::id)
            .toSet()
        val plan = planConflicts(
            remotes = remote,
            locallyChangedIds = locallyChangedIds,
            strategy = RoomConflictStrategy(
                shouldSkipRemote = { remotePhoneNumber ->
                    remotePhoneNumber.id in locallyChangedIds ||
                        remotePhoneNumber.profileId in locallyDeletedProfileIds
                },
                remoteKey = { remotePhoneNumber -> remotePhoneNumber.profileId to remotePhoneNumber.phoneNumber },
                remoteId = PhoneNumberRow::id,
                localIdsByKey = local.phoneNumbers.associateTo(mutableMapOf()) { phoneNumber ->
                    phoneNumber.profileId to phoneNumber.phoneNumber to phoneNumber.id
                }
            )
        )
        val phoneNumbersById = local.phoneNumbers
            .filterNot { phoneNumber -> phoneNumber.id in plan.localIdsToDelete }
            .associateBy(PhoneNumberRow::id)
            .toMutableMap()
        plan.remotesToUpsert.forEach { remotePhoneNumber ->
            phoneNumbersById[remotePhoneNumber.id] = remotePhoneNumber
        }
        deleteLocalEntitiesNotInRemote(
            localEntities = phoneNumbersById, remoteIds = remoteIds, locallyChangedIds = locallyChangedIds
        )
        return phoneNumbersById.values.toList()
    }

    /**
     * Cards are matched by id only. With no key conflict check, two ids with the same content can
     * both remain.
     */
    private fun mergeCards(
        local: ZeroBackupSnapshot,
        remote: List<CardRow>,
        locallyChangedIds: Set<String>,
        locallyDeletedProfileIds: Set<String>
    ): List<CardRow> {
        val remoteIds = remote
            .map(CardRow::id)
            .toSet()
        val cardsById = local.cards.associateBy(CardRow::id)
            .toMutableMap()
        // Rows that are skipped leave any local row with the same id in place, and
        // deleteLocalEntitiesNotInRemote keeps it because its id is in remoteIds.
        remote.forEach { remoteCard ->
            val skipRemote = remoteCard.id in locallyChangedIds ||
                remoteCard.profileId in locallyDeletedProfileIds
            if (!skipRemote) cardsById[remoteCard.id] = remoteCard
        }
        deleteLocalEntitiesNotInRemote(
            localEntities = cardsById, remoteIds = remoteIds, locallyChangedIds = locallyChangedIds
        )
        return cardsById.values.toList()
    }

    /**
     * Remote apps replace local ones with the same profile and app id; apps found only locally are
     * kept.
     */
    private fun mergeApps(local: ZeroBackupSnapshot, remote: List<AppRow>): List<AppRow> =
        mergeByKey(
            local = local.apps,
            remote = remote,
            key = { app -> app.profileId to app.id }
        )

    private fun mergeAppUserData(
        local: ZeroBackupSnapshot, remoteAppUserData: List<AppUserDataRow>, remoteApps: List<AppRow>
    ): List<AppUserDataRow> {
        // Ownership is checked against local and remote apps together, so a row stays valid if
        // either side knows the app.
        val availableAppKeys = (local.apps + remoteApps)
            .map { app -> app.profileId to app.id }
            .toSet()
        // Rows whose owner cannot be resolved are dropped. The rest come back with a non-null
        // profileId, so every row is keyed with a real profile.
        val validRemoteAppUserData = remoteAppUserData
            .mapNotNull { row ->
                row.resolveProfileScopedRow(availableAppKeys) { profileId -> row.copy(profileId = profileId) }
            }
        val validLocalAppUserData = local.appUserData
            .mapNotNull { row ->
                row.resolveProfileScopedRow(availableAppKeys) { profileId -> row.copy(profileId = profileId) }
            }
        return mergeByKey(
            local = validLocalAppUserData,
            remote = validRemoteAppUserData,
            // The table's primary key: one user-data row per app within a profile.
            key = { row -> row.profileId.orEmpty() to row.appId }
        )
    }

    private fun mergeAppFieldValues(
        local: ZeroBackupSnapshot, remoteFieldValues: List<AppFieldValueRow>, remoteApps: List<AppRow>
    ): List<AppFieldValueRow> {
        val availableAppKeys = (local.apps + remoteApps)
            .map { app -> app.profileId to app.id }
            .toSet()
        // Unlike remote values, local field values are not filtered by image type before
        // resolution.
        val localFieldValues = local.appFieldValues
            .mapNotNull { row ->
                row.resolveProfileScopedRow(availableAppKeys) { profileId -> row.copy(profileId = profileId) }
            }
        // Remote image values are only kept when they point to an https URL.
        val remoteFieldWithoutStaleImages = remoteFieldValues
            .filter { fieldValue ->
                fieldValue.type != "image" || fieldValue.fieldValue.startsWith("https://", ignoreCase = true)
            }
        val remoteFieldValuesFiltered = remoteFieldWithoutStaleImages
            .mapNotNull { fieldValue ->
                fieldValue.resolveProfileScopedRow(availableAppKeys) { profileId ->
                    fieldValue.copy(profileId = profileId)
                }
            }
        // The key is profile, app and field name, so a remote value replaces the local value of
        // the same field.
        return mergeByKey(
            local = localFieldValues,
            remote = remoteFieldValuesFiltered,
            key = { value -> Triple(value.profileId.orEmpty(), value.appId, value.name) }
        )
    }

    /**
     * Logs with the row's own id when the row is dropped.
     */
    private fun AppUserDataRow.resolveProfileScopedRow(
        availableAppKeys: Set<Pair<String, String>>, withProfile: (String) -> AppUserDataRow
    ): AppUserDataRow? {
        val ownerProfileId = resolveProfileId(
            appId, profileId, availableAppKeys, "appUserData", id
        ) ?: return null
        return withProfile(ownerProfileId)
    }

    private fun AppFieldValueRow.resolveProfileScopedRow(
        availableAppKeys: Set<Pair<String, String>>, withProfile: (String) -> AppFieldValueRow
    ): AppFieldValueRow? {
        // Field values are identified in logs by app id and field name, for example "app1/color".
        val ownerProfileId = resolveProfileId(
            appId, profileId, availableAppKeys, "appFieldValue", "$appId/$name"
        ) ?: return null
        return withProfile(ownerProfileId)
    }

    /**
     * Finds the profile that owns a row's app, or null when the row should be dropped. Each
     * dropped row is logged as a warning.
     */
    private fun resolveProfileId(
        appId: String,
        profileId: String?,
        availableAppKeys: Set<Pair<String, String>>,
        rowType: String,
        rowId: String
    ): String? {
        // An explicit profile is accepted only if that exact profile and app pair exists; no
        // fallback to another profile is tried.
        if (profileId != null) {
            val ownershipExists = profileId to appId in availableAppKeys
            if (!ownershipExists) {
                logger.w {
                    "Skipping $rowType row=$rowId because app ownership " +
                        "profileId=$profileId appId=$appId does not exist"
                }
            }
            return if (ownershipExists) profileId else null
        }
        // Without a profile, every profile that has an app with this id is a candidate.
        val matchingProfileIds = availableAppKeys
            .filter { (_, availableAppId) -> availableAppId == appId }
            .map { (availableProfileId, _) -> availableProfileId }
            .toSet()
        // Example: app id "x" exists under p1 only, so the row is given p1. If it also exists
        // under p2, the owner is ambiguous and the row is dropped. If no profile has it, the row
        // is dropped as missing.
        return when (matchingProfileIds.size) {
            0 -> {
                logger.w { "Skipping $rowType row=$rowId because appId=$appId is missing" }
                null
            }

            1 -> matchingProfileIds.first()
            else -> {
                logger.w {
                    "Skipping ambiguous $rowType row=$rowId for appId=$appId; " + "profileId is required for multi-profile app ids"
                }
                null
            }
        }
    }

    /**
     * Devices are matched by deviceId; remote rows win and local-only devices are kept.
     */
    private fun mergeKnownDevices(
        local: ZeroBackupSnapshot, remote: List<KnownDeviceRow>
    ): List<KnownDeviceRow> =
        mergeById(
            local = local.knownDevices,
            remote = remote,
            id = KnownDeviceRow::deviceId
        )

    /**
     * Local rows go first, so with duplicate local ids the last one wins. Remote rows then
     * overwrite by id. Existing entries keep their place in the ordered map, and new remote ids
     * are added at the end.
     */
    private fun <T> mergeById(local: List<T>, remote: List<T>, id: (T) -> String): List<T> {
        val merged = local.associateBy(id)
            .toMutableMap()
        remote.forEach { remoteItem ->
            merged[id(remoteItem)] = remoteItem
        }
        return merged.values.toList()
    }

    /**
     * Same as mergeById but with any key type, such as the Pair and Triple keys built by the app
     * merges.
     */
    private fun <T, K> mergeByKey(local: List<T>, remote: List<T>, key: (T) -> K): List<T> {
        val merged = local.associateBy(key)
            .toMutableMap()
        remote.forEach { remoteItem ->
            merged[key(remoteItem)] = remoteItem
        }
        return merged.values.toList()
    }

    /**
     * Keys are copied into a list before removal, so the map is not changed while it is being
     * iterated.
     */
    private fun <T> deleteLocalEntitiesNotInRemote(
        localEntities: MutableMap<String, T>, remoteIds: Set<String>, locallyChangedIds: Set<String>
    ) {
        localEntities.keys
            .filterNot { id -> id in remoteIds || id in locallyChangedIds }
            .forEach(localEntities::remove)
    }

    /**
     * Walks the remote rows once and decides which to upsert and which local ids to delete for key
     * clashes. The result is applied by the caller before the id-based deletion step.
     */
    private fun <T, K> planConflicts(
        remotes: List<T>, locallyChangedIds: Set<String>, strategy: RoomConflictStrategy<T, K>
    ): RoomConflictPlan<T> {
        val remotesToUpsert = LinkedHashMap<K, T>()
        val localIdsToDelete = mutableSetOf<String>()
        // A copy is updated as remote rows are accepted, so later remote rows are compared against
        // earlier accepted ones, not only against the local rows.
        val idsByKey = strategy.localIdsByKey.toMutableMap()
        remotes.forEach { remote ->
            if (strategy.shouldSkipRemote(remote)) return@forEach
            val remoteKey = strategy.remoteKey(remote)
            val remoteId = strategy.remoteId(remote)
            val localIdWithSameKey = idsByKey[remoteKey]
            if (localIdWithSameKey != null && localIdWithSameKey != remoteId) {
                // A locally changed row that holds the same key keeps it, and this remote row is
                // left out of the plan.
                if (localIdWithSameKey in locallyChangedIds) return@forEach
                localIdsToDelete += localIdWithSameKey
            }
            // Keyed by the remote key, so a later remote row with the same key but another id
            // replaces this one: local id "e1" and remote rows "e2", "e3" sharing a key mark "e1"
            // for deletion, and only "e3" is upserted.
            remotesToUpsert[remoteKey] = remote
            idsByKey[remoteKey] = remoteId
        }
        return RoomConflictPlan(
            remotesToUpsert = remotesToUpsert.values.toList(), localIdsToDelete = localIdsToDelete
        )
    }
}
