/*
 * Wraps a challenge nonce so that equality and hashing compare the byte contents instead of array
 * identity.
 */
package com.dalvifen.core.domain.auth.model

/**
 * Authentication challenge carrying a [nonce].
 */
data class AuthChallenge(val nonce: ByteArray) {
   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || this::class != other::class) return false

      other as AuthChallenge

      return nonce.contentEquals(other.nonce)
   }

   override fun hashCode(): Int = nonce.contentHashCode()
}
