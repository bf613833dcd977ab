/*
 * Converts persisted epoch-millisecond Longs to Instants and back; the OrNull variants turn a null
 * input into a null result.
 */
package com.dalvifen.core.data.timestamp

import kotlin.time.Instant

fun Long.toPersistedInstant(): Instant = Instant.fromEpochMilliseconds(this)

fun Long?.toPersistedInstantOrNull(): Instant? = this?.toPersistedInstant()

fun Instant.toPersistedEpochMillis(): Long = toEpochMilliseconds()

fun Instant?.toPersistedEpochMillisOrNull(): Long? = this?.toPersistedEpochMillis()
