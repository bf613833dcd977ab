package com.dalvifen.core.common.viewmodel

/**
 * Smart cast submitted data to not null and throw exception if value is null
 *
 * @receiver value to smart cast
 */
fun <T> T?.require(): T = checkNotNull(this)
