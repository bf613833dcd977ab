/*
 * Maps file names to paths inside a .dalvifen folder under the user's home, creating that folder
 * once on first use.
 */
package com.dalvifen.core.data.store

import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

class JvmStoragePathProvider : StoragePathProvider {
    private val base by lazy {
        // Without user.home, the folder lands in the working directory.
        val home = System.getProperty("user.home") ?: "."
        val dir = "$home/.dalvifen".toPath()
        if (!FileSystem.SYSTEM.exists(dir)) {
            FileSystem.SYSTEM.createDirectories(dir)
        }
        dir
    }

    override fun file(name: String): Path = base.resolve(name)
}
