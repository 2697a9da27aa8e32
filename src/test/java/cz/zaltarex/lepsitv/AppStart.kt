package cz.zaltarex.lepsitv

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command, not a test: Robolectric, the host here, creates the application
 * from the manifest and launches UpdateCheckActivity as Android does; this prints what the player
 * screen then holds.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val launcher = Robolectric.buildActivity(UpdateCheckActivity::class.java).setup()
        val intent = shadowOf(launcher.get()).nextStartedActivity
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        idleUntil(15_000) { shadowOf(player.webview).lastLoadedUrl != null }
        println("Application: ${ProjectApp.instance!!.javaClass.name}")
        println("Screen: ${player.javaClass.name}")
        println("Page: ${shadowOf(player.webview).lastLoadedUrl}")
        for (name in listOf("classSystem", "classPlayer", "classCast", "classOffline")) {
            println("Bridge $name: ${shadowOf(player.webview).getJavascriptInterface(name).javaClass.name}")
        }
    }
}
