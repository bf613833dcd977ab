package com.dalvifen.core.data.kyc.config

/**
 * The desktop app owns no address a verification page could return to, so the session request
 * carries no callback.
 */
class JvmDiditCallbackUrlProvider : DiditCallbackUrlProvider {
    /**
     * Always null, whatever the profile id.
     */
    override fun getCallbackUrl(profileId: String): String? = null
}
