/*
 * Qualifier for the HttpClient that DataModule builds without TokenRefreshManager; token refresh
 * requests go through it, apart from the authenticated client.
 */
package com.dalvifen.core.data.di

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

import me.tatarka.inject.annotations.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE,
)
annotation class UnauthenticatedHttpClient
