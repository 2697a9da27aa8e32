package cz.zaltarex.lepsitv.download

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import cz.alrino.android.fw.DebugLog
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Starts downloads through [AppDownloadService] and keeps the download manager's downloads by id,
 * up to date through its listener.
 */
class DownloadTracker(context: Context, downloadManager: DownloadManager) {
    private val context: Context = context.applicationContext

    val downloads: MutableMap<String, Download> = ConcurrentHashMap()

    init {
        downloadManager.addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
                downloads[download.request.id] = download
            }

            override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
                downloads.remove(download.request.id)
            }
        })
        try {
            downloadManager.downloadIndex.getDownloads().use { cursor ->
                while (cursor.moveToNext()) {
                    downloads[cursor.download.request.id] = cursor.download
                }
            }
        } catch (e: IOException) {
            DebugLog.w("DownloadTracker - failed to load the downloads", e)
        }
    }

    /**
     * Downloads the item's stream as one file under the item's media id; its title is kept as the
     * request's data.
     */
    fun startDownload(mediaItem: MediaItem) {
        val configuration = mediaItem.localConfiguration ?: return
        val request = DownloadRequest.Builder(mediaItem.mediaId, configuration.uri)
            .setMimeType(configuration.mimeType)
            .setCustomCacheKey(configuration.customCacheKey)
            .setData(Util.getUtf8Bytes(mediaItem.mediaMetadata.title?.toString() ?: ""))
            .build()
        DownloadService.sendAddDownload(context, AppDownloadService::class.java, request, false)
    }
}
