package cz.zaltarex.lepsitv.download

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.MetadataRetriever
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import cz.alrino.android.fw.DebugLog
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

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
     * Downloads the item's stream as one file under the item's media id. The request's data keeps
     * its title and, for a DRM item, its licence URL; such an item's offline licence is obtained
     * first and kept as the request's keySetId.
     */
    fun startDownload(mediaItem: MediaItem) {
        val configuration = mediaItem.localConfiguration ?: return
        val drm = configuration.drmConfiguration
        val data = JSONObject().put(TITLE, mediaItem.mediaMetadata.title?.toString() ?: "").put(DRM_LICENSE_URL, drm?.licenseUri?.toString())
        val request = DownloadRequest.Builder(mediaItem.mediaId, configuration.uri)
            .setMimeType(configuration.mimeType)
            .setCustomCacheKey(configuration.customCacheKey)
            .setKeySetId(drm?.let { offlineLicense(configuration.uri.toString(), it) })
            .setData(Util.getUtf8Bytes(data.toString()))
            .build()
        DownloadService.sendAddDownload(context, AppDownloadService::class.java, request, false)
    }

    /**
     * Obtains the Widevine offline licence for the DRM data in the stream's header, or logs why it
     * cannot; the download is then licensed from its licence URL when played. Blocks: run off the
     * main thread.
     */
    private fun offlineLicense(uri: String, drm: MediaItem.DrmConfiguration): ByteArray? {
        val httpDataSourceFactory = DownloadUtil.getUpstreamFactory(context)
        return try {
            val trackGroups = MetadataRetriever.retrieveMetadata(DefaultMediaSourceFactory(httpDataSourceFactory), MediaItem.fromUri(uri)).get()
            val format = (0 until trackGroups.length).flatMap { group -> List(trackGroups[group].length) { trackGroups[group].getFormat(it) } }
                .first { it.drmInitData != null }
            val helper = OfflineLicenseHelper.newWidevineInstance(drm.licenseUri.toString(), httpDataSourceFactory, DrmSessionEventListener.EventDispatcher())
            try {
                helper.downloadLicense(format)
            } finally {
                helper.release()
            }
        } catch (e: Exception) {
            DebugLog.w("DownloadTracker - no offline licence for $uri", e)
            null
        }
    }

    /**
     * The download's item as PlayerService plays it: a DRM download keeps its Widevine
     * configuration, with the licence URL and the offline licence where one was obtained.
     */
    fun mediaItem(download: Download): MediaItem {
        val request = download.request
        val licenseUrl = JSONObject(Util.fromUtf8Bytes(request.data)).optString(DRM_LICENSE_URL).ifEmpty { return request.toMediaItem() }
        val drm = MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(licenseUrl).setKeySetId(request.keySetId).build()
        return request.toMediaItem().buildUpon().setDrmConfiguration(drm).build()
    }

    private companion object {
        const val TITLE = "title"
        const val DRM_LICENSE_URL = "drmLicenseUrl"
    }
}
