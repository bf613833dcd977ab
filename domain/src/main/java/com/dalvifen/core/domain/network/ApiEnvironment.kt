/*
 * Enumerates the three API environments that the environment repository can select among.
 */
package com.dalvifen.core.domain.network

enum class ApiEnvironment {
    PRODUCTION,
    STAGING,
    LOCAL,
}
