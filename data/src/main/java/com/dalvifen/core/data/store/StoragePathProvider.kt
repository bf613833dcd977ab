/*
 * Abstracts where named storage files live, returning one path per name.
 */
package com.dalvifen.core.data.store

import okio.Path

interface StoragePathProvider {
    fun file(name: String): Path
}
