package com.dalvifen.core.data.auth

import com.dalvifen.core.domain.network.model.Token

/** Результат получения access-токена. */
sealed interface AccessTokenState {
    /**
     * Non-null in Valid, Refreshed and Transient; null only in NoSession and InvalidRefreshToken,
     * so null means no usable session.
     */
    val token: Token?

    /** Текущий access-токен ещё валиден. */
    data class Valid(override val token: Token) : AccessTokenState

    /** Токен отсутствовал либо был просрочен, а сервер выпустил новый. */
    data class Refreshed(override val token: Token) : AccessTokenState

    /** Access-токен не удалось получить, но refresh-токен считаем валидным. */
    data class Transient(override val token: Token) : AccessTokenState

    /** Пользователь не авторизован — нет ни access, ни refresh. */
    data object NoSession : AccessTokenState {
        override val token: Token? = null
    }

    /** Сервер отклонил refresh-токен. */
    data object InvalidRefreshToken : AccessTokenState {
        override val token: Token? = null
    }
}
