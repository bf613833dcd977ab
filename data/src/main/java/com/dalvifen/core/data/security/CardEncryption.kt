package com.dalvifen.core.data.security

/**
 * 카드번호 암호화 인터페이스
 */
interface CardEncryption {
    /**
     * 카드번호 암호화
     *
     * @param plaintext 평문 카드번호
     * @return Base64 인코딩된 암호화된 카드번호
     */
    fun encrypt(plaintext: String): String

    /**
     * 카드번호 복호화
     *
     * @param encrypted Base64 인코딩된 암호화 카드번호
     * @return 평문 카드번호
     */
    fun decrypt(encrypted: String): String

    /**
     * Version bytes are the first byte of the decoded payload and choose the decrypt path. Android
     * and JVM share 0x01, so data written on either reads on the other. GCM_TAG_SIZE is in bits,
     * as GCMParameterSpec expects, while the IV sizes are in bytes.
     */
    companion object {
        /**
         * Android GCM 버전 바이트
         */
        const val VERSION_ANDROID_GCM: Byte = 0x01

        /**
         * iOS CBC+HMAC 버전 바이트
         */
        const val VERSION_IOS_CBC_HMAC: Byte = 0x02

        /**
         * JVM GCM 버전 바이트
         *
         * Android GCM과 동일한 버전 번호를 사용한다.
         */
        @Suppress("unused")
        const val VERSION_JVM_GCM: Byte = 0x01

        /** AES 키 크기 */
        const val AES_KEY_SIZE = 256

        /** GCM IV 크기 (12바이트) */
        const val GCM_IV_SIZE = 12

        /** GCM 태그 크기 (128비트 = 16바이트) */
        const val GCM_TAG_SIZE = 128

        /** CBC IV 크기 (16바이트) */
        @Suppress("unused")
        const val CBC_IV_SIZE_PADDED = 16

        /** HMAC 잘림 크기 (128비트 = 16바이트) */
        @Suppress("unused")
        const val HMAC_SIZE = 16

        /** HMAC 전체 크기 (256비트 = 32바이트) */
        @Suppress("unused")
        const val HMAC_FULL_SIZE = 32

        /** CBC+HMAC 최소 암호화 크기 */
        const val MIN_ENCRYPTED_SIZE_WITH_HMAC = 28
    }
}
