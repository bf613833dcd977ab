package com.dalvifen.core.domain.di

import me.tatarka.inject.annotations.Qualifier

/**
 * Marks the profile ID parameter of [ProfileComponent.Factory.create].
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ProfileIdParam
