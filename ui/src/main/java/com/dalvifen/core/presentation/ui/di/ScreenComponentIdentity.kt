/*
 * Builds a key that counts two holders equal only when their account and profile slots hold the
 * very same instances, even if other instances would compare equal.
 */
package com.dalvifen.core.presentation.ui.di

import com.dalvifen.core.domain.di.AccountDependencies
import com.dalvifen.core.domain.di.ProfileDependencies

/**
 * Equality holder that compares its dependencies by reference.
 */
internal class ScreenComponentIdentity(
    private val account: AccountDependencies?,
    private val profile: ProfileDependencies?
) {
    override fun equals(other: Any?): Boolean {
        if (other !is ScreenComponentIdentity) return false
        return account === other.account && profile === other.profile
    }

    override fun hashCode(): Int {
        // The same instances always give the same hashes, so equal keys hash alike; a null slot
        // adds 0.
        return 31 * (account?.hashCode() ?: 0) + (profile?.hashCode() ?: 0)
    }
}
