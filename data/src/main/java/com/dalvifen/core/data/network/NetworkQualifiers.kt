/*
 * Holds string names that tell the authenticated and unauthenticated HTTP clients apart.
 */
package com.dalvifen.core.data.network

object NetworkQualifiers {
    const val AUTHENTICATED_HTTP_CLIENT = "authenticated_http_client"
    const val UNAUTHENTICATED_HTTP_CLIENT = "unauthenticated_http_client"
}
