/*
 * Labels a class for messages: qualified name, else simple name, else toString.
 */
package com.dalvifen.core.common.di

import kotlin.reflect.KClass

internal fun KClass<*>.displayName(): String =
    qualifiedName ?: simpleName ?: toString()
