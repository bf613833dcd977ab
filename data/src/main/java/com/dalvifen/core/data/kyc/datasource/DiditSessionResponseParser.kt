package com.dalvifen.core.data.kyc.datasource

import com.dalvifen.core.data.kyc.model.DiditSessionResponseDataModel
import kotlinx.serialization.json.Json

/**
 * Reads a KYC session answer; anything but a JSON object (malformed text, an array, a bare value)
 * throws, which the caller turns into a failure.
 */
fun parseDiditSessionResponse(json: Json, text: String): DiditSessionResponseDataModel =
    json.decodeFromString(DiditSessionResponseDataModel.serializer(), text)
