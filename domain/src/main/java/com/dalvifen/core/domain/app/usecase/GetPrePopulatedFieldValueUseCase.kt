/*
 * Maps a form field name to a prefilled value from the profile, giving gender as its lowercased
 * enum name; a null profile, unknown name or missing value yields an empty string.
 */
package com.dalvifen.core.domain.app.usecase

import com.dalvifen.core.domain.profile.model.Profile
import me.tatarka.inject.annotations.Inject

@Inject
class GetPrePopulatedFieldValueUseCase {

   operator fun invoke(fieldName: String, profile: Profile?): String {
      if (profile == null) return ""
      return when (fieldName) {
         "firstName" -> profile.firstName.orEmpty()
         "lastName" -> profile.lastName.orEmpty()
         "dateOfBirth" -> profile.dateOfBirth.orEmpty()
         "gender" -> profile.gender?.name?.lowercase().orEmpty()
         "phoneNumber" -> profile.primaryPhoneNumber?.phoneNumber.orEmpty()
         "email" -> preselectedEmail(profile).orEmpty()
         "profileImage" -> profile.avatarUrl.orEmpty()
         else -> ""
      }
   }

   // Verified primary email first, otherwise the first verified one.
   private fun preselectedEmail(profile: Profile): String? {
      // An unverified primary email is skipped rather than returned; with no verified address the
      // result is null.
      val chosen = profile.primaryEmail.takeIf { it?.isVerified == true }
         ?: profile.emails.firstOrNull { it.isVerified }
      return chosen?.emailAddress
   }
}
