package cz.zaltarex.lepsitv

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.webkit.WebView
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
    DownloadUtil.downloadManager?.release()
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
 * A WAV file of silence: 16-bit mono PCM at 8 kHz, which ExoPlayer plays without a codec.
 */
fun wav(seconds: Int): ByteArray {
    val data = 8000 * 2 * seconds
    val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(data)
    return header.array() + ByteArray(data)
}

/**
 * Plays the page's part in a bridge call that asks the page with evaluateJavascript: answers the
 * last script with [result].
 */
fun WebView.answer(result: String?) {
    shadowOf(this).lastEvaluatedJavascriptCallback!!.onReceiveValue(result)
}

/**
 * Hands the services the app started to the running PlayerService, as Android does.
 */
fun PlayerActivity.deliverStartedServices() {
    while (true) {
        val intent = shadowOf(app).nextStartedService ?: return
        if (intent.component?.className == cz.zaltarex.lepsitv.core.PlayerService::class.java.name) {
            playerService!!.onStartCommand(intent, 0, 1)
        }
    }
}
