/*
 * Exposes a single read-only base URL string for API access.
 */
package com.dalvifen.core.domain.network

interface ApiUrlProvider {
    val baseUrl: String
}
