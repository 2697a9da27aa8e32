/*
 * Follows startup from the launcher screen to the portal URL the player loads, and checks how page
 * load errors lead to the restart screen. The launcher fetches a JSON config, picks the item for
 * the device type and fills its URL template. A placeholder with no value stays as an empty
 * parameter, and an unknown placeholder removes its parameter. If the config host fails, other
 * hosts are tried, and when none gives usable JSON a default template is used. The player
 * registers the four JavaScript bridges the page calls.
 */
package cz.zaltarex.lepsitv

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import cz.zaltarex.lepsitv.core.WebAppInterfaceCast
import cz.zaltarex.lepsitv.core.WebAppInterfaceOffline
import cz.zaltarex.lepsitv.core.WebAppInterfacePlayer
import cz.zaltarex.lepsitv.core.WebAppInterfaceSystem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Templates with every kind of placeholder, including one the app does not know.
 */
private const val CONFIG = """{"android": {"app": "https://www.tv-portal.example/portal/?zarizeni={device}&store={store}&zarizeni_id={device_id}&tmp={time}&unknown={nothing}"},
  "androidtv": {"app": "https://www.tv-portal.example/tv/?zarizeni={device}"}}"""

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun serveConfig() {
        // Served before each test so the first host answers; the fallback test removes it.
        serve("www.config-host.example", "app_start.json", CONFIG)
    }

    private fun launch(): PlayerActivity {
        val launcher = Robolectric.buildActivity(UpdateCheckActivity::class.java).setup()
        // The launcher starts the player and finishes itself; the next line builds the started
        // player by hand.
        val next = shadowOf(launcher.get()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, next.component!!.className)
        assertTrue(launcher.get().isFinishing)
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, next).setup()
        // The portal URL is loaded only after the config arrives, so this waits for it.
        idleUntil { shadowOf(controller.get().webview).lastLoadedUrl != null }
        return controller.get()
    }

    @Test
    fun launcherLoadsThePortalFromTheConfigHostWithTheBridges() {
        val player = launch()
        val url = Uri.parse(shadowOf(player.webview).lastLoadedUrl)
        assertEquals("/portal/", url.path)
        assertEquals("android", url.getQueryParameter("zarizeni"))
        // The store value is empty here, but the parameter is kept.
        assertEquals("", url.getQueryParameter("store"))
        // The time placeholder becomes a positive number.
        assertTrue(url.getQueryParameter("tmp")!!.toLong() > 0)
        // The unknown placeholder drops its whole parameter rather than leaving it empty.
        assertNull(url.getQueryParameter("unknown"))
        val webView = shadowOf(player.webview)
        assertTrue(webView.getJavascriptInterface("classSystem") is WebAppInterfaceSystem)
        assertTrue(webView.getJavascriptInterface("classPlayer") is WebAppInterfacePlayer)
        assertTrue(webView.getJavascriptInterface("classCast") is WebAppInterfaceCast)
        assertTrue(webView.getJavascriptInterface("classOffline") is WebAppInterfaceOffline)
    }

    @Test
    fun aTvTakesItsOwnItem() {
        val uiModeManager = app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // onCreate runs again after the mode change so the app reads the device type anew before
        // launching.
        app.onCreate()
        assertEquals("https://www.tv-portal.example/tv/?zarizeni=androidtv", shadowOf(launch().webview).lastLoadedUrl)
    }

    @Test
    fun theNextHostIsTriedThenTheDefaultTemplate() {
        // The first host is gone, the mirror answers with invalid JSON, and the backup host has
        // the config.
        unserve("www.config-host.example", "app_start.json")
        serve("www.config-mirror.example", "app_start.json", "not JSON")
        serve("backup.config-host.example", "app_start.json", CONFIG)
        assertEquals("/portal/", Uri.parse(shadowOf(launch().webview).lastLoadedUrl).path)

        // With no host giving usable JSON, the default template is used.
        unserve("backup.config-host.example", "app_start.json")
        val url = shadowOf(launch().webview).lastLoadedUrl
        assertTrue(url, url.startsWith("https://www.tv-portal.example/onlinetv/?chrome_cast=true&zarizeni=android&store=&s=&zarizeni_id="))
    }

    @Test
    fun aRecommendationsIdReachesThePage() {
        // The id passed in the intent is added to the portal URL as its id parameter.
        val intent = PlayerActivity.createIntent(app, "program-7")
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        idleUntil { shadowOf(controller.get().webview).lastLoadedUrl != null }
        assertEquals("program-7", Uri.parse(shadowOf(controller.get().webview).lastLoadedUrl).getQueryParameter("id"))
    }

    /**
     * A bare request carrying only a URL and whether it is the main frame.
     */
    private fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun pageErrorsOpenTheRestartScreenUnlessASubResourceFailedOrThePageTurnedItOff() {
        setNetwork(true)
        RestartActivity.setRestartPending(false)
        val player = launch()
        val client = shadowOf(player.webview).webViewClient
        val unavailable = WebResourceResponse("text/plain", "utf-8", 503, "Unavailable", emptyMap(), null)
        // Errors on sub-resources, an API call and an image, must not open the restart screen.
        client.onReceivedHttpError(player.webview, request("https://www.tv-portal.example/api/now", false), unavailable)
        client.onReceivedError(player.webview, request("https://www.tv-portal.example/logo.png", false), object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "not found"
        })
        // A real wait followed by draining the looper gives any delayed start the chance to show
        // up before asserting that none happened.
        Thread.sleep(500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        // The same 503 on the main frame does open the restart screen.
        client.onReceivedHttpError(player.webview, request("https://www.tv-portal.example/", true), unavailable)
        idleUntil { shadowOf(app).nextStartedActivity?.component?.className == RestartActivity::class.java.name }
        // Cleared so the next error can open the screen again.
        RestartActivity.setRestartPending(false)

        // The older four-argument error callback leads to the restart screen too.
        client.onReceivedError(player.webview, 404, "not found", "https://www.tv-portal.example/")
        idleUntil { shadowOf(app).nextStartedActivity?.component?.className == RestartActivity::class.java.name }
        RestartActivity.setRestartPending(false)

        (shadowOf(player.webview).getJavascriptInterface("classSystem") as WebAppInterfaceSystem).setErrorScreenEnabled(false)
        Thread.sleep(200)
        client.onReceivedError(player.webview, 404, "not found", "https://www.tv-portal.example/")
        Thread.sleep(500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
