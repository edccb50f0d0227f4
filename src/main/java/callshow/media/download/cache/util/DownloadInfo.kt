/*
 * Holds the request and the live state of one download. The worker thread writes status, progress
 * and total while other threads read them, hence the volatile fields.
 */
package callshow.media.download.cache.util

import java.io.File

/**
 * One media download: where it comes from (url), where it goes (dir + name), its key (md5 of the
 * url) and its state.
 */
class DownloadInfo {
    /**
     * All four are nullable; name must be set before path is read, because File rejects a null
     * child name.
     */
    var name: String? = null
    var dir: String? = null
    var md5: String? = null
    var url: String? = null

    /** STATUS_WAITING, STATUS_DOWNLOADING, STATUS_FINISHED (2) or STATUS_FAILED. */
    @Volatile
    var status: Int = STATUS_WAITING

    /** Bytes written so far and the full length (-1 when the server does not tell it). */
    @Volatile
    var progress: Long = 0
    /**
     * Set from the response's content length when the download starts.
     */
    @Volatile
    var total: Long = -1

    /** The finished file. */
    val path: String
        get() = File(dir, name).path

    /**
     * Status values in the order a download moves through them; FileCache sets DOWNLOADING, then
     * FINISHED or FAILED.
     */
    companion object {
        const val STATUS_WAITING = 0
        const val STATUS_DOWNLOADING = 1
        const val STATUS_FINISHED = 2
        const val STATUS_FAILED = 3
    }
}
