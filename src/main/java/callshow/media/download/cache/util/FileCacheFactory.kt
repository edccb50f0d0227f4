/*
 * Keeps one FileCache per directory string; synchronized, so concurrent callers get the same
 * instance.
 */
package callshow.media.download.cache.util

/**
 * One FileCache per working directory.
 */
object FileCacheFactory {
    private val caches = HashMap<String, FileCache>()

    @JvmStatic
    @Synchronized
    fun getCache(dir: String): FileCache = caches.getOrPut(dir) { FileCache(dir) }
}
