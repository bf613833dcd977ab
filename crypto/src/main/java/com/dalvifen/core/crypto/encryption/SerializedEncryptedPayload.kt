package com.dalvifen.core.crypto.encryption

import kotlinx.serialization.Serializable

/**
 * 암호화 결과를 직렬화 가능(String) 형태로 표현한 구조체.
 */
@Serializable
data class SerializedEncryptedPayload(
    val ephemeralPublicKey: String,
    val encryptedData: String,
    val nonce: String
)
