/*
 * Converts DeviceInfoDataModel to and from JSON through a JsonElement tree, so it works only with
 * kotlinx JSON encoders and decoders. deserialize passes the decoded element to fromJsonElement,
 * and serialize writes the object built by toJsonElement. Both helpers are public and can also be
 * called directly on JSON trees. Missing values are filled from other fields: publicKey feeds id,
 * id feeds name, and lastActive feeds createdAt.
 */
package com.dalvifen.core.data.auth.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Serializer for [DeviceInfoDataModel].
 *
 * Decoding accepts both snake_case and camelCase field names; encoding
 * writes snake_case and leaves out absent optional fields.
 */
object DeviceInfoDataModelSerializer : KSerializer<DeviceInfoDataModel> {

    /**
     * Element names here are camelCase while toJsonElement writes snake_case keys; the shown
     * methods read and write JSON trees directly instead of going through these elements.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("DeviceInfoDataModel") {
        element<String>("id")
        element<String>("name")
        element<String>("publicKey")
        element<Long>("createdAt")
        element<Long>("lastActive")
        element<String?>("displayName")
        element<String?>("platform")
        element<String?>("model")
        element<String?>("manufacturer")
    }

    override fun deserialize(decoder: Decoder): DeviceInfoDataModel {
        // Any non-JSON format fails here with a SerializationException before anything is read.
        val jsonDecoder = decoder as? JsonDecoder
            ?: throw SerializationException("Expected JSON decoder")
        return fromJsonElement(jsonDecoder.decodeJsonElement())
    }

    override fun serialize(encoder: Encoder, value: DeviceInfoDataModel) {
        val jsonEncoder = encoder as? JsonEncoder
            ?: throw SerializationException("Expected JSON encoder")
        jsonEncoder.encodeJsonElement(toJsonElement(value))
    }

    fun fromJsonElement(element: JsonElement): DeviceInfoDataModel {
        val source = element.jsonObject

        // publicKey is the only required field; every other value below either has a fallback or
        // may be null.
        val publicKey = source.string("public_key", "publicKey")
            ?: throw SerializationException("Device response is missing publicKey")
        // Example: an object holding only public_key "k" decodes to id "k", name "k", lastActive 0
        // and createdAt 0.
        val id = source.string("id", "deviceId") ?: publicKey
        val name = source.string("name", "deviceName", "display_name", "displayName") ?: id
        val lastActive = source.timestamp("last_active", "lastActive", "lastSeenAt", "last_seen_at") ?: 0L
        // createdAt falls back to lastActive, so this line must stay after the lastActive lookup.
        val createdAt = source.timestamp("created_at", "createdAt") ?: lastActive

        return DeviceInfoDataModel(
            id = id,
            name = name,
            publicKey = publicKey,
            createdAt = createdAt,
            lastActive = lastActive,
            displayName = source.string("display_name", "displayName"),
            platform = source.string("platform"),
            model = source.string("model"),
            manufacturer = source.string("manufacturer"),
        )
    }

    fun toJsonElement(value: DeviceInfoDataModel): JsonElement = buildJsonObject {
        put("id", value.id)
        put("name", value.name)
        put("public_key", value.publicKey)
        put("created_at", value.createdAt)
        put("last_active", value.lastActive)
        // Null optional fields are left out instead of being written as JSON null.
        value.displayName?.let { put("display_name", it) }
        value.platform?.let { put("platform", it) }
        value.model?.let { put("model", it) }
        value.manufacturer?.let { put("manufacturer", it) }
    }
}
