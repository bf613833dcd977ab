/*
 * Wraps the profile HTTP endpoints for fetching, creating and updating a profile. Each method
 * builds a Ktor request on the authenticated client and hands the raw response to ResponseHandler,
 * which turns it into a NetworkResponse of the expected data model. Domain params are mapped to
 * request data models here, so callers never build request bodies. The methods share only the
 * injected client and handler, and can be called in any order.
 */
package com.dalvifen.core.data.profile.datasource

import com.dalvifen.core.data.di.AuthenticatedHttpClient
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.network.ResponseHandler
import com.dalvifen.core.data.network.SuccessResponseDataModel
import com.dalvifen.core.data.profile.model.CreateProfileRequestDataModel
import com.dalvifen.core.data.profile.model.ProfileEmailDataModel
import com.dalvifen.core.data.profile.model.ProfileResponseDataModel
import com.dalvifen.core.data.profile.model.UpdateProfileRequestDataModel
import com.dalvifen.core.domain.profile.model.CreateProfileParams
import com.dalvifen.core.domain.profile.model.UpdateProfileParams
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import me.tatarka.inject.annotations.Inject

/**
 * Injected by kotlin-inject; the qualifier selects the authenticated HttpClient binding over any
 * other HttpClient.
 */
@Inject
class ProfileRemoteDataSource(
    @AuthenticatedHttpClient private val httpClient: HttpClient,
    private val responseHandler: ResponseHandler,
) {
    suspend fun getProfile(profileId: String): NetworkResponse<ProfileResponseDataModel> {
        val response = httpClient.get("users/profiles/me") {
            // Although the path ends in "me", the target profile is chosen by the profileID query
            // parameter.
            url { parameters.append("profileID", profileId) }
        }
        return responseHandler.handleResponse<ProfileResponseDataModel>(response)
    }

    suspend fun createProfile(params: CreateProfileParams): NetworkResponse<ProfileResponseDataModel> {
        val request = CreateProfileRequestDataModel(
            id = params.id,
            name = params.name,
            firstName = params.firstName,
            lastName = params.lastName,
            gender = params.gender?.name,
            dateOfBirth = params.dateOfBirth,
            isDefault = params.isDefault,
        )
        val response = httpClient.post("users/profiles") {
            // The query parameter carries the same id as the body, so both refer to the new
            // profile.
            url { parameters.append("profileID", params.id.value) }
            // The JSON content type is set before setBody so content negotiation can encode the
            // data model as JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        return responseHandler.handleResponse<ProfileResponseDataModel>(response)
    }

    suspend fun updateProfile(
        profileId: String,
        params: UpdateProfileParams
    ): NetworkResponse<SuccessResponseDataModel> {
        val request = UpdateProfileRequestDataModel(
            firstName = params.firstName,
            lastName = params.lastName,
            avatarUrl = params.avatarUrl,
            emails = params.emails.map { e ->
                ProfileEmailDataModel(
                    value = e.value,
                    isPrimary = e.isPrimary,
                    isVerified = e.isVerified,
                )
            },
        )
        val response = httpClient.patch("users/profiles/me") {
            url { parameters.append("profileID", profileId) }
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        // Update yields only a success model, not the changed profile, so fresh profile data has
        // to come from getProfile.
        return responseHandler.handleResponse<SuccessResponseDataModel>(response)
    }
}
