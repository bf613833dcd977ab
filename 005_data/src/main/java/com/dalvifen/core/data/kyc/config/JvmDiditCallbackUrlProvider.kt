package com.dalvifen.core.data.kyc.config

/**
 * The desktop app registers no URI handler that a verification page could return to, so no
 * callback is sent.
 */
class JvmDiditCallbackUrlProvider : DiditCallbackUrlProvider {
    override fun getCallbackUrl(profileId: String): String? = null
}
