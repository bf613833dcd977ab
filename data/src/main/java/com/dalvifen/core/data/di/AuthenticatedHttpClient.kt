/*
 * Qualifier that tells apart the HttpClient built with TokenRefreshManager, which DataModule
 * provides, from the plain client marked UnauthenticatedHttpClient.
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
annotation class AuthenticatedHttpClient
