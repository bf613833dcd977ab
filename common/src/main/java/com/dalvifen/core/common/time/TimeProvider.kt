/*
 * Abstraction over the current time in milliseconds, which implementations supply.
 */
package com.dalvifen.core.common.time

interface TimeProvider {
    fun currentTimeMillis(): Long
}
