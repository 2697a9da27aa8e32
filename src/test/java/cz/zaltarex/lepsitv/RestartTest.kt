/*
 * Checks the restart screen that a page error opens from the player: the connection check it
 * shows, the result code each way of leaving it sets, and how the player reacts when the network
 * drops and comes back. RestartActivity keeps a pending-restart flag shared across the process.
 * start can clear that flag without opening anything, so the tests reset it before each screen
 * they open. openRestart opens the screen as the player would and builds it from the intent it
 * started. The last test watches DebugLog messages to follow the offline timer.
 */
package cz.zaltarex.lepsitv

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import cz.alrino.android.fw.DebugLog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class RestartTest {

    /**
     * Each test is a new process, where no restart is pending.
     */
    @Before
    fun noRestartPending() = RestartActivity.setRestartPending(false)

    /**
     * Opens the restart screen as a page error does, from the resumed player.
     */
    private fun openRestart(): Pair<PlayerActivity, ActivityController<RestartActivity>> {
        // With no network, start opens nothing (see the offline-start test), so a connection is
        // set first.
        setNetwork(true)
        val player = startPlayer().get()
        RestartActivity.start(player)
        lateinit var intent: Intent
        // The started intent is captured so the screen can be built with exactly what the player
        // sent.
        idleUntil { shadowOf(app).nextStartedActivity?.also { intent = it }?.component?.className == RestartActivity::class.java.name }
        // Robolectric only records a started activity, so the screen is created by hand from that
        // intent.
        return player to Robolectric.buildActivity(RestartActivity::class.java, intent).setup()
    }

    private fun ActivityController<RestartActivity>.status() = get().findViewById<android.widget.TextView>(R.id.txtError).text.toString()

    private fun ActivityController<RestartActivity>.settingsButton() = get().findViewById<View>(R.id.btnSetupConnection)

    @Test
    fun showsAnAvailableConnectionAndRestartsOnRetry() {
        // The connection check fetches this address; serving it makes the check succeed.
        serve("google.com", "/index.html", "ok")
        val (player, restart) = openRestart()
        // The screen shows the verifying text first, then replaces it when the check ends.
        assertEquals(app.getString(R.string.conn_verifying), restart.status())
        idleUntil { restart.status() == app.getString(R.string.conn_available) }
        // The settings button stays hidden while a connection is available.
        assertEquals(View.INVISIBLE, restart.settingsButton().visibility)

        restart.get().findViewById<View>(R.id.btnRetry).performClick()
        assertTrue(restart.get().isFinishing)
        // EXIT_RESULT_CODE is the result that asks for a restart.
        assertEquals(ProjectBaseActivity.EXIT_RESULT_CODE, shadowOf(restart.get()).resultCode)
        // The restart result finishes the player too.
        shadowOf(player).receiveResult(shadowOf(player).nextStartedActivityForResult.intent, ProjectBaseActivity.EXIT_RESULT_CODE, null)
        assertTrue(player.isFinishing)
    }

    @Test
    fun showsAMissingConnectionAndOffersTheSettings() {
        // With this address unserved, the check fails.
        unserve("google.com", "/index.html")
        val (_, restart) = openRestart()
        idleUntil { restart.status() == app.getString(R.string.conn_not_available) }
        assertEquals(View.VISIBLE, restart.settingsButton().visibility)
        restart.settingsButton().performClick()
        // The button opens the system's internet connectivity panel.
        assertEquals(android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun aStartWithoutAConnectionOpensNothingAndLeavesTheNextStartFree() {
        setNetwork(true)
        val player = startPlayer().get()
        // The network drops after the player has started, so this start finds no connection.
        setNetwork(false)
        RestartActivity.start(player)
        // The failed start opens nothing and clears the pending flag, so the next start below is
        // free to open the screen.
        idleUntil { !RestartActivity.isRestartPending() }
        assertNull(shadowOf(app).nextStartedActivity)
        setNetwork(true)
        RestartActivity.start(player)
        idleUntil { shadowOf(app).nextStartedActivity?.component?.className == RestartActivity::class.java.name }
    }

    @Test
    fun backAndTimeoutRestartWhileCancelAndReconnectDoNot() {
        val (_, back) = openRestart()
        back.get().onBackPressedDispatcher.onBackPressed()
        // Back asks for a restart, like Retry does. The exit button and a returning connection
        // both only cancel.
        assertEquals(ProjectBaseActivity.EXIT_RESULT_CODE, shadowOf(back.get()).resultCode)

        // Cleared between screens, just as at the start of each test.
        noRestartPending()
        val (_, cancel) = openRestart()
        cancel.get().findViewById<View>(R.id.btnExit).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel.get()).resultCode)
        assertTrue(cancel.get().isFinishing)

        noRestartPending()
        val (_, online) = openRestart()
        online.get().onOnline()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(online.get()).resultCode)
        assertTrue(online.get().isFinishing)

        noRestartPending()
        val (_, timeout) = openRestart()
        // Timing starts only once the check has finished.
        idleUntil { timeout.status() != app.getString(R.string.conn_verifying) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24))
        assertFalse(timeout.get().isFinishing)
        // The screen closes by itself somewhere between 24 and 36 s after the check, returning the
        // restart result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertTrue(timeout.get().isFinishing)
        assertEquals(ProjectBaseActivity.EXIT_RESULT_CODE, shadowOf(timeout.get()).resultCode)
    }

    @Test
    fun aScreenThatGoesOfflineChecksAgainAfter15sUnlessItCameBack() {
        val messages = mutableListOf<String>()
        // Callbacks are followed through the log messages they write.
        DebugLog.addListener(object : DebugLog.Listener {
            override fun onException(tag: String, msg: String, t: DebugLog.LoggedException, tr: Throwable) {}
            override fun onMessage(lvl: DebugLog.Level, tag: String, msg: String) {
                messages.add(msg)
            }
        })
        setNetwork(true)
        val player = startPlayer().get()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The single network callback the player registered.
        val callback = shadowOf(cm).networkCallbacks.single()

        callback.onLost(cm.activeNetwork!!)
        assertTrue(messages.contains("ProjectBaseActivity.onOffline()"))
        // The network comes back after 14 s, within the 15 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        callback.onCapabilitiesChanged(cm.activeNetwork!!, cm.getNetworkCapabilities(cm.activeNetwork)!!)
        assertTrue(messages.contains("ProjectBaseActivity.onOnline()"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Five seconds later, 19 s after the loss, the later check has not fired, so the return
        // cancelled it.
        assertTrue(messages.none { it.startsWith("ProjectBaseActivity.onOfflineLater()") })

        callback.onLost(cm.activeNetwork!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        // This time the network stays lost for 15 s, so the later check runs and leaves no message
        // 1 queued on the player's late handler.
        assertTrue(messages.any { it.startsWith("ProjectBaseActivity.onOfflineLater()") })
        assertFalse(player.mLateHandler.hasMessages(1))
    }
}
