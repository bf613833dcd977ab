/*
 * Real clock that delegates to the platform's millisecond time.
 */
package com.dalvifen.core.common.time

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
object SystemTimeProvider : TimeProvider {
    override fun currentTimeMillis(): Long = platformCurrentTimeMillis()
}
