/*
 * Serializable verification reply: absent fields default to failure and null errors, and error
 * maps to the JSON key err.
 */
package com.dalvifen.core.data.email.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifyCodeResponseDataModel(val success:Boolean = false,  @SerialName("err") val error:String? = null, val devError:String? = null)
