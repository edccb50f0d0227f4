/*
 * Receives the outcome of a FileCache.load call. Only onProgress has a default body, so
 * implementers must handle the other three outcomes.
 */
package callshow.media.download.cache.util

/**
 * Callbacks of a media download, all on the main thread.
 */
interface DownloadListener {
    /** The file is on disk already; nothing is downloaded. */
    fun onAlreadyDownload()

    /** percent is 0-100, or -1 when the length is unknown. */
    fun onProgress(info: DownloadInfo, percent: Int) {}

    /** The file is complete at info.path. */
    fun onSuccess(info: DownloadInfo)

    /**
     * By this point FileCache has already set status to FAILED and removed the entry, so a later
     * load retries.
     */
    fun onFailed(info: DownloadInfo, error: Exception)
}
