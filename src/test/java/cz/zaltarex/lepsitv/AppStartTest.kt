package cz.zaltarex.lepsitv

import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.alrino.android.fw.DebugLog
import cz.zaltarex.lepsitv.core.PlayerService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun settings() = app.getSettings()

    @Test
    fun startSetsUpTheAppAndCountsEachRun() {
        assertSame(app, ProjectApp.instance)
        assertEquals("cz.zaltarex.lepsitv", ConfigProviderLocator.getAppPackageName())
        val runs = runBlocking { settings().getRunCounter() }
        assertEquals(runs.toString(), FirebaseCrashlytics.getInstance().customKeys["runCounter"])
        app.onCreate()
        assertEquals(runs + 1, runBlocking { settings().getRunCounter() })
    }

    @Test
    fun crashesAreCountedAndPassedOn() {
        val passedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        app.onCreate()
        val crashes = runBlocking { settings().getCrashCounter() }
        val crash = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(crashes + 1, runBlocking { settings().getCrashCounter() })
        assertEquals((crashes + 1).toString(), FirebaseCrashlytics.getInstance().customKeys["CrashCounter"])
        assertEquals(listOf<Throwable>(crash), passedOn)
    }

    @Test
    fun loggedErrorsAndMessagesReachCrashReporting() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        DebugLog.v("not reported")
        DebugLog.d("a breadcrumb")
        DebugLog.e("failed", IllegalArgumentException("cause"))
        assertTrue(crashlytics.logs.contains("D/TVAPPx a breadcrumb"))
        assertTrue(crashlytics.logs.none { it.contains("not reported") })
        val reported = crashlytics.recordedExceptions.last()
        assertEquals("failed", reported.message)
        assertTrue(reported.cause is IllegalArgumentException)
        // The report starts at the code that logged, not inside the logger.
        assertEquals(javaClass.name, reported.stackTrace[0].className)
    }

    @Test
    fun newPushTokenReachesThePage() {
        val player = startPlayer().get()
        org.robolectric.Shadows.shadowOf(player.webview).webViewClient.onPageFinished(player.webview, "https://www.tv-portal.example/")
        Robolectric.buildService(ProjectFirebaseMessagingService::class.java).create().get().onNewToken("token-1")
        assertEquals("classSystem.onNewToken('token-1')", player.webview.lastScript)
    }
}
