package com.dalvifen.core.common.di

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

import me.tatarka.inject.annotations.Qualifier

/**
 * Qualifier for application-scoped bindings.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationScope
