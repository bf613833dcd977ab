/*
 * Wraps two authenticated HTTP calls on the signed-in profile's sessions: listing them, and
 * terminating one by id. Both send the profile id as a "profileID" query parameter. A non-2xx
 * status or any thrown exception is logged and becomes null or false. Cancellation is rethrown so
 * the calling coroutine still stops.
 */
package com.dalvifen.core.data.session.datasource

import co.touchlab.kermit.Logger

import com.dalvifen.core.data.di.AuthenticatedHttpClient
import com.dalvifen.core.data.network.SuccessResponseDataModel
import com.dalvifen.core.data.session.model.SessionResponseDataModel

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.isSuccess

import java.util.concurrent.CancellationException

import me.tatarka.inject.annotations.Inject

@Inject
class SessionRemoteDataSource(
    @param:AuthenticatedHttpClient
    private val httpClient: HttpClient
) {

    /**
     * Failure gives null rather than an empty list, so callers can tell a profile with no sessions
     * apart from a failed fetch.
     */
    suspend fun fetchSessions(profileId: String): List<SessionResponseDataModel>? = try {
        val response = httpClient.get("users/profiles/me/sessions") {
            url { parameters.append("profileID", profileId) }
        }
        // A body that fails to deserialize throws, and the generic catch below turns that into
        // null.
        if (response.status.isSuccess()) response.body<List<SessionResponseDataModel>>()
        else {
            Logger.e(TAG) { "Failed to fetch sessions: ${response.status}" }
            null
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Logger.e(TAG) { "Error fetching sessions: ${e.message}" }
        null
    }

    suspend fun terminateSession(sessionId: String, profileId: String): Boolean = try {
        val response = httpClient.post("users/profiles/me/sessions/$sessionId/terminate") {
            url { parameters.append("profileID", profileId) }
        }
        // Even a 2xx answer yields false when the body's success flag is false.
        if (response.status.isSuccess()) response.body<SuccessResponseDataModel>().success
        else {
            Logger.e(TAG) { "Failed to terminate session $sessionId: ${response.status}" }
            false
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Logger.e(TAG) { "Error terminating session $sessionId: ${e.message}" }
        false
    }

    companion object {
        private const val TAG = "SessionRemoteDataSource"
    }
}
