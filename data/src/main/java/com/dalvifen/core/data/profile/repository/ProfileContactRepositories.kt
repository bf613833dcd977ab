/*
 * Groups the email and phone number repositories so ZeroProfileRepository can delegate contact
 * operations to them.
 */
package com.dalvifen.core.data.profile.repository

data class ProfileContactRepositories(
    val emailRepository: ZeroProfileEmailRepository,
    val phoneNumberRepository: ZeroProfilePhoneNumberRepository
)
