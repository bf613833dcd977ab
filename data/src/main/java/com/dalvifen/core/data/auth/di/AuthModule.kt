/*
 * Supplies AuthDataSource and DeviceLinkingDataSource to the AppScope graph, one shared instance
 * of each. AuthDataSource gets only the HTTP client marked unauthenticated.
 * DeviceLinkingDataSource gets both the authenticated and unauthenticated clients. Both share the
 * same ResponseHandler.
 */
package com.dalvifen.core.data.auth.di

import com.dalvifen.core.common.di.AppScope
import com.dalvifen.core.data.auth.datasource.AuthDataSource
import com.dalvifen.core.data.auth.datasource.DeviceLinkingDataSource
import com.dalvifen.core.data.di.AuthenticatedHttpClient
import com.dalvifen.core.data.di.UnauthenticatedHttpClient
import com.dalvifen.core.data.network.ResponseHandler

import io.ktor.client.HttpClient

import me.tatarka.inject.annotations.Provides

import software.amazon.lastmile.kotlin.inject.anvil.ContributesTo
import software.amazon.lastmile.kotlin.inject.anvil.SingleIn

@ContributesTo(AppScope::class)
interface AuthModule {
    @Provides
    @SingleIn(AppScope::class)
    fun provideAuthDataSource(
        @UnauthenticatedHttpClient httpClient: HttpClient,
        responseHandler: ResponseHandler,
    ): AuthDataSource = AuthDataSource(httpClient, responseHandler)

    /**
     * Both clients have the type HttpClient, so only the qualifier annotations tell the graph
     * which instance goes to which parameter.
     */
    @Provides
    @SingleIn(AppScope::class)
    fun provideDeviceLinkingDataSource(
        @AuthenticatedHttpClient authenticatedClient: HttpClient,
        @UnauthenticatedHttpClient unauthenticatedClient: HttpClient,
        responseHandler: ResponseHandler,
    ): DeviceLinkingDataSource =
        DeviceLinkingDataSource(
            authenticatedClient = authenticatedClient,
            unauthenticatedClient = unauthenticatedClient,
            responseHandler = responseHandler,
        )
}
