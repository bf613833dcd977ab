/*
 * Converts the data-layer model of an app's data request into domain models, mapping the request,
 * each requested field and each field translation in turn. Nullable profileImage, domainName,
 * emailDomain and urlEndpoint become empty strings. Field type strings are matched
 * case-insensitively, accept several spellings, and fall back to Text.
 */
package com.dalvifen.core.data.app.mapper

import com.dalvifen.core.common.toUuid
import com.dalvifen.core.data.app.model.AppDataRequestInfoDataModel
import com.dalvifen.core.data.app.model.AppFieldDataModel
import com.dalvifen.core.data.app.model.AppFieldTranslationDataModel
import com.dalvifen.core.domain.app.model.AppDataRequestInfo
import com.dalvifen.core.domain.app.model.AppField
import com.dalvifen.core.domain.app.model.AppFieldTranslation
import com.dalvifen.core.domain.app.model.AppFieldType

internal fun AppDataRequestInfoDataModel.toDomain(): AppDataRequestInfo {
    return AppDataRequestInfo(
        id = id,
        name = name,
        profileImage = profileImage ?: "",
        domainName = domainName ?: "",
        emailDomain = emailDomain ?: "",
        multiFactorEnabled = multiFactorEnabled,
        fields = requestedData.map { it.toDomain() },
        restrictEmailDomain = restrictEmailDomain,
        urlEndpoint = urlEndpoint ?: "",
    )
}

internal fun AppFieldDataModel.toDomain(): AppField {
    // effectiveName feeds only the id: an empty name means the id is derived from the raw title.
    val effectiveName = name.ifEmpty { title }
    // An empty name is rebuilt from the title, lowercased with spaces turned into underscores, so
    // "First Name" gives "first_name". Note that the id uses the unaltered title instead. Request
    // fields start with an empty value.
    return AppField(
        id = effectiveName.toUuid(),
        name = name.ifEmpty { title.lowercase().replace(" ", "_") },
        title = title,
        type = parseFieldType(type),
        value = "",
        isRequired = required,
        isCustom = custom,
        translations = translations.map { it.toDomain() },
    )
}

internal fun AppFieldTranslationDataModel.toDomain(): AppFieldTranslation {
    return AppFieldTranslation(
        locale = locale,
        value = value,
    )
}

fun parseFieldType(type: String): AppFieldType {
    // Matching runs on the lowercased string, so "Email" and "EMAIL" both give Email. Any unlisted
    // type, including an empty string, becomes Text rather than failing.
    return when (type.lowercase()) {
        "text" -> AppFieldType.Text
        "email" -> AppFieldType.Email
        "phone_number", "phonenumber", "phone" -> AppFieldType.PhoneNumber
        "number" -> AppFieldType.Number
        "date" -> AppFieldType.Date
        "gender" -> AppFieldType.Gender
        "paymentcard", "payment_card" -> AppFieldType.PaymentCard
        "cryptoasset", "crypto_asset" -> AppFieldType.CryptoAsset
        "image" -> AppFieldType.Image
        "checkbox" -> AppFieldType.Checkbox
        else -> AppFieldType.Text
    }
}
