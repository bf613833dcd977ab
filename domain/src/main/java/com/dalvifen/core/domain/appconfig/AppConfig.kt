package com.dalvifen.core.domain.appconfig

/**
 * Platform-agnostic view of the current build flavor.
 */
interface AppConfig {
   /**
    * Kept as two separate flags rather than one derived from the other.
    */
   val isDebugBuild: Boolean
   val isReleaseBuild: Boolean
}
