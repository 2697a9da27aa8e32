/*
 * Exposes media download and offline playback controls to JavaScript in a WebView. The page calls
 * these methods to start, pause, resume and delete downloads, to read their status as JSON, and to
 * play a download. Most calls hand their work to a coroutine scope derived from the caller's scope
 * and return to JavaScript at once. pauseDownloading, resumeDownloading, getAvailableSpace and
 * getDownloads run on the calling thread instead. Items built by download go to the DownloadModule
 * tracker, and getDownloads and play both read that tracker's downloads map.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.media.MediaDrm
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import cz.zaltarex.lepsitv.core.PlayerService
import cz.zaltarex.lepsitv.download.AppDownloadService
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class WebAppInterfaceOffline(private val context: Context, parentScope: CoroutineScope) {
    /**
     * Adding Dispatchers.Default keeps the parent's Job, so work launched here is cancelled
     * together with the parent scope.
     */
    private val scope = parentScope + Dispatchers.Default + CoroutineName("WebAppInterfaceOffline")

    @JavascriptInterface
    fun deleteAllDownloads() {
        scope.launch {
            DownloadServices.removeAllDownloads(context, AppDownloadService::class.java, false)
        }
    }

    @JavascriptInterface
    fun deleteDownload(id: String) {
        scope.launch {
            DownloadServices.removeDownload(context, AppDownloadService::class.java, id, false)
        }
    }

    @JavascriptInterface
    fun download(id: String, uri: String, licenseUrl: String? = null, requestData: String = "") {
        scope.launch {
            val item = MediaItem.fromUri(uri).buildUpon().apply {
                setMediaId(id)
                // The title is set only when this call returns non-null; otherwise the item has no
                // metadata.
                requestData.net()?.let { setMediaMetadata(MediaMetadata.Builder().setTitle(it).build()) }
                licenseUrl?.let {
                    if (it.isNotEmpty()) {
                        // Only warns; the DRM configuration is still attached
                        if (!MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)) {
                            // Toasts must be shown on the main thread, and this coroutine runs on
                            // Dispatchers.Default, so the switch is needed.
                            withContext(Dispatchers.Main) { Toast.makeText(context, "Widevine is not supported", Toast.LENGTH_LONG).show() }
                        }
                        setDrmConfiguration(
                            MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                                .setLicenseUri(it)
                                .setMultiSession(false)
                                .build()
                        )
                    }
                }
            }

            DownloadModule.getDownloadTracker(context).addDownload(item.build())
        }
    }

    @JavascriptInterface
    fun download(id: String, uri: String) {
        download(id, uri, null, "")
    }

    @JavascriptInterface
    fun download(id: String, uri: String, licenseUrl: String?) {
        download(id, uri, licenseUrl, "")
    }

    @Serializable
    @SerialName("cz.zaltarex.lepsitv.core.WebAppInterfaceOffline.Download")
    data class Download(
        @SerialName("id") val downloadId: String,
        val state: Int,
        val failureReason: Int,
        val progress: Float,
        val downloaded: Long,
        val size: Long,
        val startTimeMs: Long,
    )

    @JavascriptInterface
    fun getAvailableSpace() = context.filesDir.freeSpace

    @JavascriptInterface
    fun getDownloads(): String {
        Logger.debug("WebAppInterfaceOffline.getDownloads()")

        // Each tracker entry becomes one Download built from the entry's value, and the map keys
        // are ignored. An empty tracker yields the JSON text [].
        return DownloadModule.getDownloadTracker(context)
            .downloads.entries
            .map { Download(it.value.request.id, it.value.state, it.value.failureReason, it.value.percentDownloaded, it.value.bytesDownloaded, it.value.contentLength, it.value.startTimeMs) }
            .let { Json.encodeToString(it) }
    }

    @JavascriptInterface
    fun pauseDownloading() {
        DownloadServices.pauseDownloads(context, AppDownloadService::class.java, false)
    }

    @JavascriptInterface
    fun play(id: String) {
        // Starts at position zero and begins playing as soon as the player is ready.
        play(id, 0f, false)
    }

    @JavascriptInterface
    fun play(id: String, seekPercent: Float, startPaused: Boolean) {
        scope.launch {
            // Takes the first download whose request id matches. If none matches, mediaItem is
            // null, no service is started and the page gets no signal.
            val mediaItem = DownloadModule.getDownloadTracker(context)
                .downloads.values
                .firstOrNull { it.request.id == id }?.request
                ?.toMediaItem()
            mediaItem?.let {
                // Any failure to start the service is logged.
                runCatching {
                    Intent(context, PlayerService::class.java).also { intent ->
                        IntentExtras.putCurrentMediaItemsExtra(listOf(mediaItem), intent)
                        intent.putExtra("SEEK_PERCENT", seekPercent)
                        // Inverted on purpose: startPaused true sends false, so the player waits
                        // for the user to press play.
                        intent.putExtra("EXTRA_PLAY_WHEN_READY", !startPaused)
                        context.startService(intent)
                    }
                }.onFailure { Logger.error("WebAppInterfaceOffline.play($id) - service not started", it) }
            }
        }
    }

    @JavascriptInterface
    fun resumeDownloading() {
        DownloadServices.resumeDownloads(context, AppDownloadService::class.java, false)
    }

    companion object {
        @Suppress("SpellCheckingInspection")
        val sensitiveParams = setOf(
            "token",
            "somebodys_pseudo_security_by_obscurity_parameter",
        )
    }
}
