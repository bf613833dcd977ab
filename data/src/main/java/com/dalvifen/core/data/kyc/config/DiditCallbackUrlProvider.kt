package com.dalvifen.core.data.kyc.config

/**
 * The address the verification page returns to for a profile; null leaves the callback out of the
 * session request.
 */
interface DiditCallbackUrlProvider {
    /**
     * Takes the profile id, so the address may differ per profile.
     */
    fun getCallbackUrl(profileId: String): String?
}
