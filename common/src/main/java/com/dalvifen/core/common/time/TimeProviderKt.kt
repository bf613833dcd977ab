/*
 * Reads wall-clock time as milliseconds since the Unix epoch from System.
 */
package com.dalvifen.core.common.time

fun platformCurrentTimeMillis(): Long = System.currentTimeMillis()
