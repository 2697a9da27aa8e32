package cz.zaltarex.lepsitv

import android.content.Context
import android.content.Intent
import android.media.session.MediaSession
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.webkit.WebView
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import cz.zaltarex.lepsitv.download.DownloadUtil
import cz.zaltarex.lepsitv.helpers.NetworkStateReceiver
import java.io.File
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

val app: ProjectApp
    get() = RuntimeEnvironment.getApplication() as ProjectApp

/**
 * Puts a file where the stand-in web server (stubs/run.sh) serves it for https://host/path.
 */
fun serve(host: String, path: String, body: ByteArray) {
    val file = File(System.getProperty("stubs.www"), "$host/${path.trimStart('/')}")
    file.parentFile!!.mkdirs()
    file.writeBytes(body)
}

fun serve(host: String, path: String, body: String) = serve(host, path, body.toByteArray())

fun unserve(host: String, path: String) {
    File(System.getProperty("stubs.www"), "$host/${path.trimStart('/')}").delete()
}

/**
 * Runs the main looper until the condition holds, while background threads work; the Android
 * clock, which background loopers such as ExoPlayer's wait on, keeps pace with real time.
 */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met in $timeoutMs ms")
}

/**
 * The default network as Android reports it: connected, or gone.
 */
fun setNetwork(connected: Boolean) {
    val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (connected) {
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    }
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
}

val WebView.lastScript: String?
    get() = shadowOf(this).lastEvaluatedJavascript

/**
 * Robolectric keeps statics from test to test, while each test has new app directories and
 * system services: drops the singletons that a new process would not have.
 */
fun newProcess() {
    NetworkStateReceiver.connected = null
    for ((type, name) in listOf(MediaRouter::class.java to "sGlobal", CastContext::class.java to "instance")) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    // Its watcher's receiver was registered with the last test's application.
    runCatching { DownloadUtil.downloadManager?.release() }
    androidx.media3.exoplayer.offline.DownloadService.clearDownloadManagerHelpers()
    DownloadUtil.cache?.release()
    DownloadUtil.downloadManager = null
    DownloadUtil.downloadTracker = null
    DownloadUtil.cache = null
    DownloadUtil.databaseProvider = null
    DownloadUtil.downloadDirectory = null
    DownloadUtil.upstreamFactory = null
}

/**
 * Starts the player screen as the launcher does and waits for the page URL to be loaded.
 */
fun startPlayer(): ActivityController<PlayerActivity> {
    newProcess()
    val controller = Robolectric.buildActivity(PlayerActivity::class.java).setup()
    idleUntil { shadowOf(controller.get().webview).lastLoadedUrl != null && controller.get().playerService != null }
    // Robolectric lists the bindings among the started services.
    while (shadowOf(app).nextStartedService != null) continue
    return controller
}

/**
 * An MP3 file of silent frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz, 417 bytes a frame).
 * Robolectric has no MP3 decoder, so ExoPlayer plays it on its own clock, which follows the
 * Android clock, as idleUntil advances it.
 */
fun mp3(seconds: Int): ByteArray {
    val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte() }
    val bytes = java.io.ByteArrayOutputStream()
    repeat(seconds * 44100 / 1152) { bytes.write(frame) }
    return bytes.toByteArray()
}

/**
 * Plays the page's part in a bridge call that asks the page with evaluateJavascript: answers the
 * last script with [result].
 */
fun WebView.answer(result: String?) {
    shadowOf(this).lastEvaluatedJavascriptCallback!!.onReceiveValue(result)
}

/**
 * Hands the services the app started to the running PlayerService, as Android does, and a media
 * key that the service hands its session on to the session: Robolectric has no media session
 * service to carry it from the session's controller.
 */
fun PlayerActivity.deliverStartedServices() {
    while (true) {
        val intent = shadowOf(app).nextStartedService ?: return
        if (intent.component?.className == cz.zaltarex.lepsitv.core.PlayerService::class.java.name) {
            playerService!!.onStartCommand(intent, 0, 1)
            if (intent.action == Intent.ACTION_MEDIA_BUTTON) {
                MediaSession::class.java.getDeclaredMethod("dispatchMediaButton", RemoteUserInfo::class.java, Intent::class.java)
                    .apply { isAccessible = true }
                    .invoke(playerService!!.mediaSession.mediaSession, RemoteUserInfo(app.packageName, 0, 0), intent)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
