/*
 * Runs HTTP downloads on a shared pool of three worker threads and reports back through the main
 * looper. load either answers from a finished entry whose file still exists or stores the info and
 * queues download. download streams into a part file, posts progress, moves the file into place
 * and records the result in entries.
 */
package callshow.media.download.cache.util

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads media over HTTP. A file is first written to a part file in this cache's directory and
 * moved to DownloadInfo.dir/name when complete. Entries are kept by key; finished ones answer a
 * later load with onAlreadyDownload while their file exists.
 */
class FileCache(private val cacheDir: String) {
    /**
     * Keyed by md5; concurrent because load runs on the caller's thread while download writes from
     * the workers.
     */
    private val entries = ConcurrentHashMap<String, DownloadInfo>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Starts the download of info on a worker thread and returns at once; the listener hears the
     * outcome on the main thread.
     */
    fun load(info: DownloadInfo, listener: DownloadListener): DownloadInfo {
        // With no md5, every such download shares the empty key, and so one entry and one part
        // file.
        val key = info.md5 ?: ""
        val known = entries[key]
        // Only a finished entry whose file is still on disk short-circuits; if the file was
        // deleted, the download runs again. The stored info is returned, not the one passed in.
        if (known != null && known.status == DownloadInfo.STATUS_FINISHED && File(known.path).exists()) {
            listener.onAlreadyDownload()
            return known
        }
        // The status is set and the entry stored before the task is queued, so status is already
        // DOWNLOADING when load returns.
        info.status = DownloadInfo.STATUS_DOWNLOADING
        entries[key] = info
        executor.execute { download(key, info, listener) }
        return info
    }

    fun remove(key: String?) {
        if (key != null) {
            entries.remove(key)
        }
    }

    private fun download(key: String, info: DownloadInfo, listener: DownloadListener) {
        // The part file lives in this cache's own directory, not in info.dir, until it is
        // complete.
        val part = File(cacheDir, "$key.part")
        try {
            part.parentFile?.mkdirs()
            val request = Request.Builder().url(info.url ?: "").build()
            // use closes the response, and with it the connection, even when an exception is
            // thrown inside.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP " + response.code + " for " + info.url)
                }
                val body = response.body ?: throw IOException("Empty answer for " + info.url)
                // OkHttp returns -1 when the length is unknown, which makes percent -1 below.
                info.total = body.contentLength()
                info.progress = 0
                // -2 is a value percent can never take, so the first chunk always posts, whether
                // its percent is 0 or -1.
                var lastPercent = -2
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            info.progress += read
                            // Worked case: a total of 200000 with 50000 read gives 25; integer
                            // division floors, so 100 only appears on the last byte.
                            val percent = if (info.total > 0) (info.progress * 100 / info.total).toInt() else -1
                            // Posts only when the percent changes, so a known length gives at most
                            // 101 posts and an unknown one gives a single -1.
                            if (percent != lastPercent) {
                                lastPercent = percent
                                // percent is a fresh val on each pass, so each posted lambda keeps
                                // its own value.
                                mainHandler.post { listener.onProgress(info, percent) }
                            }
                        }
                    }
                }
            }
            val target = File(info.path)
            target.parentFile?.mkdirs()
            // renameTo returns false, for example across file systems; copy-and-delete then does
            // the move instead.
            if (!part.renameTo(target)) {
                part.copyTo(target, true)
                part.delete()
            }
            info.status = DownloadInfo.STATUS_FINISHED
            // Stores the entry again, so it comes back even if remove dropped it while the
            // download ran.
            entries[key] = info
            mainHandler.post { listener.onSuccess(info) }
        } catch (e: Exception) {
            // Any failure, HTTP errors included, discards the partial file and the entry, so the
            // next load starts from zero.
            part.delete()
            info.status = DownloadInfo.STATUS_FAILED
            entries.remove(key)
            mainHandler.post { listener.onFailed(info, e) }
        }
    }

    companion object {
        /**
         * A companion object, so every FileCache shares these three threads; daemon threads do not
         * keep the process alive.
         */
        private val executor = Executors.newFixedThreadPool(3) { runnable ->
            Thread(runnable, "media-download").apply { isDaemon = true }
        }
        /**
         * One client for all caches, so OkHttp's connection pool is shared.
         */
        private val client = OkHttpClient()
    }
}
