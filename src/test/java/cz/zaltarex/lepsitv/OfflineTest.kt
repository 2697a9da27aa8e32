/*
 * Tests the web page's offline bridge by calling it from Robolectric. Each test starts
 * PlayerActivity and takes the WebAppInterfaceOffline registered on its WebView as "classOffline".
 * It then calls that bridge the way the page would. The bridge's calls start services, so each
 * idleUntil condition first runs deliver() to pass those intents on, then reads the download list
 * or the player's state. downloadService is built after startPlayer(), whose reset releases
 * DownloadUtil's singletons and clears the download service helpers.
 */
package cz.zaltarex.lepsitv

import androidx.media3.common.C
import androidx.media3.exoplayer.offline.Download
import cz.zaltarex.lepsitv.core.WebAppInterfaceOffline
import cz.zaltarex.lepsitv.download.AppDownloadService
import cz.zaltarex.lepsitv.download.DownloadUtil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

private const val URL = "https://www.tv-portal.example/media/offline.mp3"
private const val LICENCE_URL = "https://www.tv-portal.example/licence"

@RunWith(RobolectricTestRunner::class)
class OfflineTest {
    /**
     * Set by each test before deliver() runs; until then, an intent for the download service would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var downloadService: ServiceController<AppDownloadService>

    /**
     * Hands the commands the bridge sent to the download service, as Android does.
     */
    private fun PlayerActivity.deliver() {
        // Drains Robolectric's queue of started-service intents and returns once it is empty.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            when (intent.component?.className) {
                // Download intents go through the per-test ServiceController, and every other
                // intent goes to the activity's player service.
                AppDownloadService::class.java.name -> downloadService.withIntent(intent).startCommand(0, 1)
                else -> playerService!!.onStartCommand(intent, 0, 1)
            }
        }
    }

    /**
     * Parses the getDownloads() JSON array and returns the first entry with this id, or null when
     * none has it.
     */
    private fun WebAppInterfaceOffline.download(id: String): JSONObject? =
        JSONArray(getDownloads()).let { list -> (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.getString("id") == id } }

    @Test
    fun downloadListPauseResumePlayAndDelete() {
        setNetwork(true)
        // 3 * 44100 / 1152 gives 114 frames of 417 bytes, so the file is 47538 bytes.
        val media = mp3(3)
        serve("www.tv-portal.example", "media/offline.mp3", media)
        val player = startPlayer().get()
        downloadService = Robolectric.buildService(AppDownloadService::class.java).create()
        val offline = shadowOf(player.webview).getJavascriptInterface("classOffline") as WebAppInterfaceOffline
        assertEquals("[]", offline.getDownloads())

        offline.download("d1", URL, null, "  Film  ")
        // deliver() runs on each poll because the download advances only once its service intents
        // are handed over.
        idleUntil { player.deliver(); offline.download("d1")?.getInt("state") == Download.STATE_COMPLETED }
        val listed = offline.download("d1")!!
        assertEquals(media.size.toLong(), listed.getLong("size"))
        assertEquals(media.size.toLong(), listed.getLong("downloaded"))
        assertEquals(100.0, listed.getDouble("progress"), 0.0)
        // The padded title must be stored trimmed in the request's JSON data.
        assertEquals("Film", JSONObject(String(DownloadUtil.getDownloadTracker(app).downloads.getValue("d1").request.data)).getString("title"))
        assertTrue(offline.getAvailableSpace() > 0)

        // Pausing and resuming take effect only once their intents are delivered.
        offline.pauseDownloading()
        player.deliver()
        assertTrue(DownloadUtil.getDownloadManager(app).downloadsPaused)
        offline.resumeDownloading()
        player.deliver()
        assertTrue(!DownloadUtil.getDownloadManager(app).downloadsPaused)

        // Played from the cache: the server no longer has the file.
        unserve("www.tv-portal.example", "media/offline.mp3")
        offline.play("d1")
        idleUntil { player.deliver(); player.playerService!!.player.isPlaying }
        // The item keeps the original URL, and the cache serves the bytes.
        assertEquals(URL, player.playerService!!.player.currentMediaItem!!.localConfiguration!!.uri.toString())

        offline.deleteDownload("d1")
        idleUntil { player.deliver(); offline.download("d1") == null }
    }

    @Test
    fun aDrmDownloadIsPlayedWithItsLicenceUrl() {
        setNetwork(true)
        serve("www.tv-portal.example", "media/offline.mp3", mp3(3))
        val player = startPlayer().get()
        downloadService = Robolectric.buildService(AppDownloadService::class.java).create()
        val offline = shadowOf(player.webview).getJavascriptInterface("classOffline") as WebAppInterfaceOffline

        // The stream has no DRM data for a licence to be obtained: it is downloaded without one.
        offline.download("protected-film", URL, LICENCE_URL, "Protected film")
        idleUntil { player.deliver(); offline.download("protected-film")?.getInt("state") == Download.STATE_COMPLETED }
        offline.play("protected-film")
        // Playback is awaited by media id, not by isPlaying.
        idleUntil { player.deliver(); player.playerService!!.player.currentMediaItem?.mediaId == "protected-film" }
        val drm = player.playerService!!.player.currentMediaItem!!.localConfiguration!!.drmConfiguration!!
        assertEquals(C.WIDEVINE_UUID, drm.scheme)
        assertEquals(LICENCE_URL, drm.licenseUri.toString())
    }
}
