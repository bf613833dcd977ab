/*
 * Lists the kinds of value an AppField can hold.
 */
package com.dalvifen.core.domain.app.model

enum class AppFieldType {
    Text,
    Number,
    Image,
    Gender,
    Checkbox,
    Date,
    Email,
    PhoneNumber,
    PaymentCard,
    CryptoAsset
}
