/*
 * Exposes offline downloads to a WebView page. Each JavaScript-callable method either builds a
 * media3 MediaItem and hands it to the download tracker, looks up a finished download and starts
 * PlayerService with it, or sends a command to AppDownloadService. Calls that touch the tracker or
 * send remove commands run as coroutines in a scope tied to the given lifecycle, so pending work
 * is cancelled with it. getDownloads, pause, resume and the space query answer directly on the
 * calling thread. Download status reaches the page only as a JSON string.
 */
package cz.zaltarex.lepsitv.core

import android.content.Context
import android.content.Intent
import android.media.MediaDrm
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.offline.DownloadService
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.download.AppDownloadService
import cz.zaltarex.lepsitv.download.DownloadUtil
import cz.zaltarex.lepsitv.download.IntentUtil
import cz.zaltarex.lepsitv.helpers.appJson
import cz.zaltarex.lepsitv.helpers.toDisplayLabelOrNull
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class WebAppInterfaceOffline(
    private val context: Context,
    lifecycleScope: LifecycleCoroutineScope,
) {
    /**
     * Adding Dispatchers.Default keeps launched work off the main thread, and ending the lifecycle
     * cancels it; the name only labels the coroutines.
     */
    private val scope = lifecycleScope + Dispatchers.Default + CoroutineName(javaClass.simpleName)

    @JvmOverloads
    @JavascriptInterface
    fun download(id: String, url: String, drmLicenseUrl: String? = null, displayName: String = "") {
        scope.launch {
            val mediaItem = MediaItem.fromUri(url)
                .buildUpon()
                .setMediaId(id)
                .apply {
                    // When toDisplayLabelOrNull returns null, no metadata is set and the item has
                    // no title.
                    displayName.toDisplayLabelOrNull()?.let { setMediaMetadata(MediaMetadata.Builder().setTitle(it).build()) }
                    if (!drmLicenseUrl.isNullOrEmpty()) {
                        // A Toast must be shown from the main thread, hence withContext; the check
                        // only warns, and the Widevine configuration below is still applied.
                        if (!MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)) withContext(Dispatchers.Main) {
                            Toast.makeText(context, "Widevine is not supported", Toast.LENGTH_LONG).show()
                        }
                        // Single-session Widevine, with the license fetched from the URL the page
                        // passed.
                        setDrmConfiguration(
                            MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                                .setLicenseUri(drmLicenseUrl)
                                .setMultiSession(false)
                                .build(),
                        )
                    }
                }
                .build()
            // The id set above is the request id that play and deleteDownload later match against.
            val downloadsTracker = DownloadUtil.getDownloadTracker(context)
            downloadsTracker.startDownload(mediaItem)
        }
    }

    @JvmOverloads
    @JavascriptInterface
    fun play(id: String, seekPercent: Float = 0f, setPause: Boolean = false) {
        scope.launch {
            val tracker = DownloadUtil.getDownloadTracker(context)
            // Linear search of the tracked downloads by request id; an unknown id ends the call
            // silently, with nothing played.
            tracker
                .downloads.values.firstOrNull { it.request.id == id }
                ?.let { download ->
                    val mediaItem = tracker.mediaItem(download)
                    // Any exception from building the intent or starting the service is logged;
                    // the page gets no error.
                    runCatching {
                        val intent = Intent(context, PlayerService::class.java)
                        IntentUtil.addToIntent(listOf(mediaItem), intent)
                        // setPause is inverted into play-when-ready, so the default false starts
                        // playback at once, at seekPercent of the item.
                        intent.putExtra("SEEK_PERCENT", seekPercent)
                        intent.putExtra("EXTRA_PLAY_WHEN_READY", !setPause)
                        context.startService(intent)
                    }.onFailure { DebugLog.wtf("WebAppInterfaceOffline.play($id) - service not started", it) }
                }
        }
    }

    /**
     * Flat, serializable snapshot of one download, shaped for the JSON sent to the page.
     */
    @Serializable
    class Download(
        var id: String,
        var state: Int,
        var failureReason: Int,
        var progress: Float,
        var downloaded: Long,
        var size: Long,
        var startTimeMs: Long,
    )

    @JavascriptInterface
    fun getDownloads(): String {
        DebugLog.v("WebAppInterfaceOffline.getDownloads()")
        /**
         * Maps every tracked download into a Download and encodes the list as a JSON array, so an
         * empty tracker gives an empty array. Values the tracker does not know yet, such as the
         * length, pass through as media3's unset constants.
         */
        return DownloadUtil.getDownloadTracker(context).downloads.map { (_, d) ->
            Download(
                d.request.id!!,
                d.state,
                d.failureReason,
                d.percentDownloaded,
                d.bytesDownloaded,
                d.contentLength,
                d.startTimeMs
            )
        }.let { appJson.encodeToString(it) }
    }

    /**
     * The final false asks the service not to start in the foreground; the call runs on the bridge
     * thread and returns nothing to the page.
     */
    @JavascriptInterface
    fun pauseDownloading() = DownloadService.sendPauseDownloads(
        context, AppDownloadService::class.java, false
    )

    @JavascriptInterface
    fun resumeDownloading() = DownloadService.sendResumeDownloads(
        context, AppDownloadService::class.java, false
    )

    @JavascriptInterface
    fun deleteAllDownloads() {
        // Removal is a command to the service, so downloads disappear from getDownloads only once
        // the service has processed it.
        scope.launch {
            DownloadService.sendRemoveAllDownloads(
                context, AppDownloadService::class.java, false
            )
        }
    }

    @JavascriptInterface
    fun deleteDownload(id: String) {
        scope.launch {
            DownloadService.sendRemoveDownload(
                context, AppDownloadService::class.java, id, false
            )
        }
    }

    @JavascriptInterface
    fun getAvailableSpace(): Long = context.filesDir.freeSpace

    companion object {
        /**
         * Fixed set of query parameter names; lookups against it are exact and case-sensitive.
         */
        val IGNORED_CACHE_PARAMETERS = setOf("token", "authors_pseudo_security_by_obscurity_parameter")

    }
}
