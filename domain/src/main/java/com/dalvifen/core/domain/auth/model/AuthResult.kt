/*
 * Models an authentication outcome as success carrying data or one of a fixed set of failure
 * kinds, with helpers to unwrap or test it.
 */
package com.dalvifen.core.domain.auth.model

sealed interface AuthResult<out T> {
   data class Success<out T>(val data: T) : AuthResult<T>
   /**
    * Failures extend AuthResult<Nothing>, so covariance lets each one stand for any AuthResult<T>.
    */
   sealed interface Failure : AuthResult<Nothing> {
      data object InvalidSignature : Failure
      data object ChallengeExpired : Failure
      data object InvalidMnemonic : Failure
      data object DeviceNotFound : Failure
      data object AccountNotFound : Failure
      data object UserAlreadyExists : Failure
      data object NetworkError : Failure
      data object UnknownError : Failure
   }
}

inline fun <T> AuthResult<T>.getOrNull(): T? = when (this) {
   is AuthResult.Success -> data
   is AuthResult.Failure -> null
}

inline fun <T> AuthResult<T>.isSuccess(): Boolean = this is AuthResult.Success
inline fun <T> AuthResult<T>.isFailure(): Boolean = this is AuthResult.Failure
