// Stand-in for the app's backend server (no such server can be had): the JSON bodies it reads and
// writes, under the names the client's data sources and models use (both spellings where they differ).
@file:OptIn(ExperimentalSerializationApi::class)

package com.dalvifen.stub.backend

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames

internal val json = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
    encodeDefaults = true
    explicitNulls = false
}

// Seed data (resources/backend-stub-seed.json) and the app catalogue as the client reads it.

@Serializable
data class AppInfo(
    val id: String,
    val name: String,
    val profileImage: String? = null,
    val domainName: String? = null,
    val emailDomain: String? = null,
    val multiFactorEnabled: Boolean = false,
    val requestedData: List<AppField> = emptyList(),
    val restrictEmailDomain: Boolean = false,
    val urlEndpoint: String? = null,
)

@Serializable
data class AppField(
    val title: String,
    val type: String,
    val name: String = "",
    val custom: Boolean = false,
    val required: Boolean = false,
    val translations: List<FieldTranslation> = emptyList(),
) {
    /** The key the client files the value under in an approval (its `AppField.name`). */
    val key: String get() = name.ifEmpty { title.lowercase().replace(" ", "_") }
}

@Serializable
data class FieldTranslation(val locale: String, val value: String)

@Serializable
internal class Seed(val apps: List<AppInfo>, val loginRequests: List<LoginRequestSeed>)

/** A login started in a browser on the app's site; the browser's details become the app session's. */
@Serializable
internal class LoginRequestSeed(
    val appId: String,
    val userCode: String,
    val validMinutes: Long,
    val browser: String,
    val os: String,
    val ip: String,
    val countryCode: String,
)

// Requests.

@Serializable
internal class RegisterIn(
    @JsonNames("masterPublicKey") val recoveryPublicKey: String,
    val devicePublicKey: String,
    val deviceName: String = "",
)

@Serializable
internal class VerifyIn(val signature: String, @SerialName("public_key") @JsonNames("publicKey") val publicKey: String)

@Serializable
internal class RecoveryDeviceIn(@JsonNames("name") val deviceName: String? = null, val publicKey: String)

@Serializable
internal class RecoveryIn(
    val device: RecoveryDeviceIn,
    @JsonNames("masterPublicKey") val recoveryPublicKey: String,
    val signature: String,
)

@Serializable
internal class LinkIn(
    val signature: String = "",
    @SerialName("new_device_public_key") val newDevicePublicKey: String,
    @SerialName("link_id") val linkId: String,
)

@Serializable
internal class RelayData(val data: String)

@Serializable
internal class ApprovalIn(
    @JsonNames("appID") val appId: String,
    val userCode: String,
    @JsonNames("data") val requestedData: Map<String, String> = emptyMap(),
    @JsonNames("mfa") val mfaCode: String? = null,
    val device: String? = null,
)

@Serializable
internal class EmailIn(val email: String, val code: String? = null)

@Serializable
internal class CodeIn(val code: String)

@Serializable
internal class KycIn(@SerialName("workflow_id") @JsonNames("workflowId") val workflowId: String? = null)

@Serializable
internal class ProfileIn(
    val id: String? = null,
    val name: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val gender: String? = null,
    val dateOfBirth: String? = null,
    val isDefault: Boolean = false,
)

@Serializable
internal class ProfilePatchIn(
    val firstName: String? = null,
    val lastName: String? = null,
    val avatarUrl: String? = null,
    val emails: List<ProfileEmail>? = null,
)

// Responses.

@Serializable
internal class ProfileEmail(val value: String, val isPrimary: Boolean = false, val isVerified: Boolean = false)

@Serializable
internal class TokenOut(
    val id: String,
    val value: String,
    val userId: String,
    val type: String,
    val issuer: String,
    val issuedAt: Long,
    val expiresAt: Long,
    val notBefore: Long,
)

@Serializable
internal class TokensOut(val accessToken: TokenOut, val refreshToken: TokenOut)

@Serializable
internal class RefreshOut(
    val jti: String,
    val value: String,
    val userId: String,
    val type: String,
    val iss: String,
    val iat: Long,
    val exp: Long,
    val nbf: Long,
)

@Serializable
internal class DeviceOut(
    val id: String,
    val name: String,
    @SerialName("public_key") val publicKey: String,
    @SerialName("created_at") val createdAt: Long,
    @SerialName("last_active") val lastActive: Long,
)

@Serializable
internal class DevicesOut(val devices: List<DeviceOut>)

@Serializable
internal class ProfileOut(
    val id: String,
    val firstName: String?,
    val lastName: String?,
    val profileImage: String?,
    val kycStatus: String,
    val emails: List<ProfileEmail>,
    val organizations: List<String> = emptyList(),
)

@Serializable
internal class SessionAppOut(val id: String, val name: String, val domainName: String, val profileImage: String?)

@Serializable
internal class SessionOut(
    val id: String,
    val app: SessionAppOut,
    val browser: String,
    val countryCode: String,
    val deviceId: String,
    val device: String?,
    val ip: String,
    val loggedInTime: Long,
    val os: String,
)
