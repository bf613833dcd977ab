/*
 * Wraps the device-linking HTTP endpoints under auth/devices and auth/relay/{linkId}, turning each
 * call into a NetworkResponse. Every method sends one Ktor request and passes the raw response to
 * ResponseHandler for conversion. Any other exception is logged and becomes a Failure with both
 * arguments null. Four methods use the authenticated client; only fetchRelayData uses the
 * unauthenticated one. Apart from its clients, handler and logger the class keeps no state, so
 * calls need no set order.
 */
package com.dalvifen.core.data.auth.datasource

import co.touchlab.kermit.Logger
import com.dalvifen.core.data.auth.model.DeviceLinkRequestDataModel
import com.dalvifen.core.data.auth.model.DeviceListDataModel
import com.dalvifen.core.data.di.AuthenticatedHttpClient
import com.dalvifen.core.data.di.UnauthenticatedHttpClient
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.network.ResponseHandler
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import me.tatarka.inject.annotations.Inject
import java.util.concurrent.CancellationException

/**
 * The two HttpClient parameters share a type and differ only by their qualifier annotations, which
 * is how the injector tells apart the instances it supplies.
 */
@Inject class DeviceLinkingDataSource(
    @AuthenticatedHttpClient private val authenticatedClient: HttpClient,
    @UnauthenticatedHttpClient private val unauthenticatedClient: HttpClient,
    private val responseHandler: ResponseHandler,
) {

    private val logger = Logger.withTag(TAG)

    companion object {
        private const val TAG = "DeviceLinkingDataSource"
    }

    suspend fun authorizeDevice(request: DeviceLinkRequestDataModel): NetworkResponse<Unit> {
        return try {
            val response = authenticatedClient.post("auth/devices") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            responseHandler.handleResponse(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Error authorizing device" }
            NetworkResponse.Failure(null, null)
        }
    }

    suspend fun listDevices(): NetworkResponse<DeviceListDataModel> {
        return try {
            val response = authenticatedClient.get("auth/devices")
            responseHandler.handleResponse(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Error listing devices" }
            NetworkResponse.Failure(null, null)
        }
    }

    suspend fun removeDevice(deviceName: String): NetworkResponse<Unit> {
        return try {
            val response = authenticatedClient.delete("auth/devices") {
                url {
                    // Appending the name as a query parameter lets the URL builder encode
                    // characters such as spaces instead of them breaking the URL.
                    parameters.append("deviceName", deviceName)
                }
            }
            responseHandler.handleResponse(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Error removing device $deviceName" }
            NetworkResponse.Failure(null, null)
        }
    }

    suspend fun uploadRelayData(linkId: String, encryptedData: ByteArray): NetworkResponse<Unit> {
        return try {
            val response = authenticatedClient.post("auth/relay/$linkId") {
                contentType(ContentType.Application.Json)
                // The bytes are decoded as UTF-8 into a String and wrapped in RelayDataModel, so
                // the JSON body carries text rather than raw binary.
                setBody(RelayDataModel(encryptedData.decodeToString()))
            }
            responseHandler.handleResponse(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Error uploading relay data for $linkId" }
            NetworkResponse.Failure(null, null)
        }
    }

    suspend fun fetchRelayData(linkId: String): NetworkResponse<RelayDataModel> {
        return try {
            // Unlike the other calls, this request goes out without the authenticated client.
            val response = unauthenticatedClient.get("auth/relay/$linkId")
            responseHandler.handleResponse(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "Error fetching relay data for $linkId" }
            NetworkResponse.Failure(null, null)
        }
    }
}
